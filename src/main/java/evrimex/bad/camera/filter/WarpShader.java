package evrimex.bad.camera.filter;

import android.content.Context;
import android.opengl.GLES20;

import evrimex.bad.camera.R;
import evrimex.bad.camera.RawResourceReader;
import project.android.imageprocessing.filter.TimedFilter;

/**
 * Shader source is loaded from R.raw.warp_shader; u_Speed is fixed at 1.
 */
public class WarpShader extends TimedFilter{
    String shaderSource = "";
    private float speed = 1;
    private int speedLocation;

    public WarpShader(Context context){
        super();
        // Runs once when the shader is constructed; h returns this text whenever the program is
        // built.
        shaderSource = RawResourceReader.readRawResource(context, R.raw.warp_shader);
    }

    @Override
    protected String h(){
        return shaderSource;
    }

    /**
     * Must hold GL-context
     */
    @Override
    protected void m(){
        super.m();
        speedLocation = GLES20.glGetUniformLocation(e, "u_Speed");
    }

    @Override
    protected void p(){
        super.p();
        // speed never changes in the code shown, so this always uploads 1.
        GLES20.glUniform1f(speedLocation, speed);
    }

}
