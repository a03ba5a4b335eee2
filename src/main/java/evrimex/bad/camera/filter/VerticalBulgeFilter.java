/*
 * Warps two circular regions on the vertical center line. Around (0.5, 0.7) the factor exceeds 1
 * and content shrinks; around (0.5, 0.2) it is below 1 and content is magnified. The constructor
 * hands BulgeShader two fixed values.
 */
package evrimex.bad.camera.filter;

public class VerticalBulgeFilter extends BulgeShader {
    @Override
    protected String getFragmentShader() {
        // The first spot uses (1 + (R - dist)/R × amount × 1.2)² and the second uses (1 - (R -
        // dist)/R × amount)². With R 0.3, amount 0.2 and dist 0.15, these give 1.12² ≈ 1.25 and
        // 0.9² = 0.81.
        return "precision mediump float;\nuniform sampler2D u_Texture0;\nvarying vec2 v_TexCoord;\nuniform float u_Radius;\nuniform float u_DistortionAmount;\nconst float aspect_ratio = 1.0;\nvoid main(){\n   highp vec2 textureCoordinateToUse = v_TexCoord;\n   float strength;\n   highp float dist;\n   vec2 center;\n   center = vec2(0.5, 0.7);\n   dist = distance(center, textureCoordinateToUse);\n   strength = u_DistortionAmount*1.2;\n   if (dist < u_Radius) {\n     textureCoordinateToUse -= center;\n     highp float percent = 1.0 + (u_Radius - dist) / u_Radius * strength;\n     percent = percent * percent;\n     textureCoordinateToUse = textureCoordinateToUse * percent;\n     textureCoordinateToUse += center;\n   }\n   center = vec2(0.5, 0.2);\n   dist = distance(center, textureCoordinateToUse);\n   strength = u_DistortionAmount*1.2;\n   if (dist < u_Radius) {\n     textureCoordinateToUse -= center;\n     highp float percent = 1.0 - (u_Radius - dist) / u_Radius * u_DistortionAmount;\n     percent = percent * percent;\n     textureCoordinateToUse = textureCoordinateToUse * percent;\n     textureCoordinateToUse += center;\n   }\n   gl_FragColor = texture2D(u_Texture0, textureCoordinateToUse);\n}\n";
    }

    public VerticalBulgeFilter() {
        super(0.3f, 0.2f);
    }
}
