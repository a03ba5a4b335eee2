/*
 * Turns the image into a grid of text glyphs: each 8x8 pixel block takes one colour sample, picks
 * a glyph by its brightness, and shows that colour only where the glyph's 5x5 bitmap is set, with
 * black elsewhere.
 */
package evrimex.bad.camera.filter;

import project.android.imageprocessing.filter.BasicFilter;

public class AsciiShader extends BasicFilter{

    @Override
    protected String getFragmentShader(){
        // floor(uv/8.0)*8.0 snaps each pixel to its block corner, with u_Size taken as pixels.
        // Later thresholds override earlier ones: gray 0.45 passes 0.2, 0.3 and 0.4, so n becomes
        // the value marked o. character() tests bit x+5y of n. p spans -1..1 across a block, so a
        // pixel 4 in gives p.x 0 and column floor(2.5)=2, the middle.
        return "precision highp float;\n"
                + "uniform sampler2D u_Texture0;\n"
                + "varying vec2 v_TexCoord;\n"
                + "uniform vec2 u_Size;\n"
                + "uniform float iGlobalTime;\n"
                + "uniform float iOrientation;\n"
                + "float character(float n, vec2 p)\n"
                + "{\n"
                + "\tp = floor(p*vec2(4.0, -4.0) + 2.5);\n"
                + "\tif (clamp(p.x, 0.0, 4.0) == p.x && clamp(p.y, 0.0, 4.0) == p.y)\n"
                + "\t{\n"
                + "\t\tif (int(mod(n/exp2(p.x + 5.0*p.y), 2.0)) == 1) return 1.0;\n"
                + "\t}\t\n"
                + "\treturn 0.0;\n"
                + "}\n"
               + "void main()\n"
                + "{\n"
                + "\tvec2 insize = u_Size;\n"
                + "\tvec2 uv = v_TexCoord * insize;\n"
                + "\tvec3 col = texture2D(u_Texture0, floor(uv/8.0)*8.0/insize).rgb;\t\n"
                + "\tfloat gray = 0.3 * col.r + 0.59 * col.g + 0.11 * col.b;\n"
                + "\tfloat n =  4096.0;             // .\n"
                + "\tif (gray > 0.2) n = 65600.0;    // :\n"
                + "\tif (gray > 0.3) n = 332772.0;   // *\n"
                + "\tif (gray > 0.4) n = 15255086.0; // o \n"
                + "\tif (gray > 0.5) n = 23385164.0; // &\n"
                + "\tif (gray > 0.6) n = 15252014.0; // 8\n"
                + "\tif (gray > 0.7) n = 13199452.0; // @\n"
                + "\tif (gray > 0.8) n = 11512810.0; // #\n"
                + "\tvec2 p = mod(uv/4.0, 2.0) - vec2(1.0);\n"
                + "\tcol = col*character(n, p);\n"
                + "\tgl_FragColor = vec4(col, 1.0);\n"
                + "}\n"
                ;
    }
}
