/*
 * Magnifies two circular regions centered at (0.3, 0.4) and (0.7, 0.4) by pulling sample offsets
 * toward each center; the constructor hands BulgeShader two fixed values.
 */
package evrimex.bad.camera.filter;

public class HorizontalPinchFilter extends BulgeShader {
    @Override
    protected String getFragmentShader() {
        // The second spot is tested against the coordinate already moved by the first and uses the
        // raw amount rather than amount × 1.2. With R 0.2, amount 0.2 and dist 0.1, it gives (1 -
        // 0.5 × 0.2)² = 0.81.
        return "precision mediump float;\nuniform sampler2D u_Texture0;\nvarying vec2 v_TexCoord;\nuniform float u_Radius;\nuniform float u_DistortionAmount;\nconst float aspect_ratio = 1.0;\nvoid main(){\n   highp vec2 textureCoordinateToUse = v_TexCoord;\n   float strength;\n   highp float dist;\n   vec2 center;\n   center = vec2(0.3, 0.4);\n   dist = distance(center, textureCoordinateToUse);\n   strength = u_DistortionAmount*1.2;\n   if (dist < u_Radius) {\n     textureCoordinateToUse -= center;\n     highp float percent = 1.0 - (u_Radius - dist) / u_Radius * strength;\n     percent = percent * percent;\n     textureCoordinateToUse = textureCoordinateToUse * percent;\n     textureCoordinateToUse += center;\n   }\n   center = vec2(0.7, 0.4);\n   dist = distance(center, textureCoordinateToUse);\n   strength = u_DistortionAmount*1.2;\n   if (dist < u_Radius) {\n     textureCoordinateToUse -= center;\n     highp float percent = 1.0 - (u_Radius - dist) / u_Radius * u_DistortionAmount;\n     percent = percent * percent;\n     textureCoordinateToUse = textureCoordinateToUse * percent;\n     textureCoordinateToUse += center;\n   }\n   gl_FragColor = texture2D(u_Texture0, textureCoordinateToUse);\n}\n";
    }

    public HorizontalPinchFilter() {
        super(0.3f, 0.2f);
    }
}
