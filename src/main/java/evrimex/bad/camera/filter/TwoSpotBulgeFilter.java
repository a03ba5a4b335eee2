/*
 * Applies a squared-factor warp around two spots, (0.1, 0.6) and (0.9, 0.6), with factor (1 - (R -
 * dist)/R × amount)²; the constructor hands BulgeShader two fixed values.
 */
package evrimex.bad.camera.filter;

public class TwoSpotBulgeFilter extends BulgeShader {
    @Override
    protected String getFragmentShader() {
        // Both branches test the same dist, taken from (0.5, 0.5) before either warp. For pixels
        // within u_Radius of the middle, both scalings apply in turn. With R 0.2, amount 0.1 and
        // dist 0.1, each uses 0.95² ≈ 0.90.
        return "precision mediump float;\nuniform sampler2D u_Texture0;\nvarying vec2 v_TexCoord;\nvec2 center = vec2(0.5, 0.5);\nuniform float u_Radius;\nuniform float u_DistortionAmount;\nconst float aspect_ratio = 1.0;\nvoid main(){\n   highp vec2 textureCoordinateToUse = v_TexCoord;\n   highp float dist = distance(center, textureCoordinateToUse);\n   textureCoordinateToUse = v_TexCoord;\n     center = vec2(0.1, 0.6);\n   if (dist < u_Radius) {\n     textureCoordinateToUse -= center;\n     highp float percent = 1.0 - (u_Radius - dist) / u_Radius * u_DistortionAmount;\n     percent = percent * percent;\n     textureCoordinateToUse = textureCoordinateToUse * percent;\n     textureCoordinateToUse += center;\n   }\n     center = vec2(0.9, 0.6);\n   if (dist < u_Radius) {\n     textureCoordinateToUse -= center;\n     highp float percent = 1.0 - (u_Radius - dist) / u_Radius * u_DistortionAmount;\n     percent = percent * percent;\n     textureCoordinateToUse = textureCoordinateToUse * percent;\n     textureCoordinateToUse += center;\n   }\n   gl_FragColor = texture2D(u_Texture0, textureCoordinateToUse);\n}\n";
    }

    public TwoSpotBulgeFilter() {
        super(0.2f, 0.1f);
    }
}
