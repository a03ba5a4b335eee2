/*
 * Warps two circular regions centered at (0.3, 0.5) and (0.7, 0.5) in texture space by scaling
 * each pixel's sample offset from the center; the constructor hands BulgeShader two fixed values.
 */
package evrimex.bad.camera.filter;

public class HorizontalBulgeFilter extends BulgeShader {
    @Override
    protected String getFragmentShader() {
        // Inside a circle the sample is taken at offset × (1 + (R - dist)/R × s)², which is above
        // 1, so content shrinks. With R 0.2, amount 0.2 (first spot s = 0.24) and dist 0.1, that
        // is 1.12² ≈ 1.25. At dist = R the factor is 1, so the rim joins seamlessly. The second
        // circle measures dist from the already-warped coordinate.
        return "precision mediump float;\nuniform sampler2D u_Texture0;\nvarying vec2 v_TexCoord;\nuniform float u_Radius;\nuniform float u_DistortionAmount;\nconst float aspect_ratio = 1.0;\nvoid main(){\n   highp vec2 textureCoordinateToUse = v_TexCoord;\n   float strength;\n   highp float dist;\n   vec2 center;\n   center = vec2(0.3, 0.5);\n   dist = distance(center, textureCoordinateToUse);\n   strength = u_DistortionAmount*1.2;\n   if (dist < u_Radius) {\n     textureCoordinateToUse -= center;\n     highp float percent = 1.0 + (u_Radius - dist) / u_Radius * strength;\n     percent = percent * percent;\n     textureCoordinateToUse = textureCoordinateToUse * percent;\n     textureCoordinateToUse += center;\n   }\n   center = vec2(0.7, 0.5);\n   dist = distance(center, textureCoordinateToUse);\n   strength = u_DistortionAmount*1.2;\n   if (dist < u_Radius) {\n     textureCoordinateToUse -= center;\n     highp float percent = 1.0 + (u_Radius - dist) / u_Radius * u_DistortionAmount;\n     percent = percent * percent;\n     textureCoordinateToUse = textureCoordinateToUse * percent;\n     textureCoordinateToUse += center;\n   }\n   gl_FragColor = texture2D(u_Texture0, textureCoordinateToUse);\n}\n";
    }

    public HorizontalBulgeFilter() {
        super(0.3f, 0.2f);
    }
}
