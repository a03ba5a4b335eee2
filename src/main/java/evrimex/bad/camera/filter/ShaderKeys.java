package evrimex.bad.camera.filter;

/**
 * String keys that shaders report through getValue(String).
 */
public class ShaderKeys{

    /**
     * BulgeShader matches this value exactly, with equals.
     */
    public static String warpName = "WARP";

}
