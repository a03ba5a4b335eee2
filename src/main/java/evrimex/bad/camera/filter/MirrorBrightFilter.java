/*
 * Mirrors the frame left to right and, per pixel, keeps whichever of the pixel and its horizontal
 * mirror has the higher mean of r, g and b, with alpha forced to 1.
 */
package evrimex.bad.camera.filter;

import project.android.imageprocessing.filter.BasicFilter;

public class MirrorBrightFilter extends BasicFilter {
    @Override
    protected String getFragmentShader() {
        // On a tie the mirrored sample wins, because the test is strictly greater.
        return "precision highp float;\nuniform sampler2D u_Texture0;\nvarying vec2 v_TexCoord;\nuniform float iGlobalTime;\nuniform float iOrientation;\nfloat average(vec3 col)\n{\n    return (col.r+col.g+col.b)/3.0;\n}\nvoid main()\n{\n\tvec2 uv = v_TexCoord;\n    vec2 uv2 = uv;\n    uv2.x = 1.0-uv2.x;\n\tvec3 col1 = texture2D(u_Texture0, uv).rgb;\n    vec3 col2 = texture2D(u_Texture0, uv2).rgb;\n    if (average(col1)>average(col2))\n    {\n        gl_FragColor = vec4(col1.r,col1.g,col1.b,1.0);\n    }\n    else\n    {\n        gl_FragColor = vec4(col2.r,col2.g,col2.b,1.0);\n    }\n}\n";
    }
}
