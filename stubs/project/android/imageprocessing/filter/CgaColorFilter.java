// Stand-in for the GL image pipeline library: a colour filter mapping each pixel to the nearest colour of the CGA palette.
package project.android.imageprocessing.filter;

public class CgaColorFilter extends BasicFilter {
    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\nuniform sampler2D u_Texture0;\nvarying vec2 v_TexCoord;\n"
                + "void main() {\n   vec3 color = texture2D(u_Texture0, v_TexCoord).rgb;\n"
                + "   vec3 best = vec3(0.0);\n   float bestDistance = distance(color, best);\n"
                + "   vec3 palette[3];\n   palette[0] = vec3(0.33, 1.0, 1.0);\n   palette[1] = vec3(1.0, 0.33, 1.0);\n   palette[2] = vec3(1.0);\n"
                + "   for (int n = 0; n < 3; n++) {\n      float d = distance(color, palette[n]);\n"
                + "      if (d < bestDistance) {\n         bestDistance = d;\n         best = palette[n];\n      }\n   }\n"
                + "   gl_FragColor = vec4(best, 1.0);\n}\n";
    }
}
