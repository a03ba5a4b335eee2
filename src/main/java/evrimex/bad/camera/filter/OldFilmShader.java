/*
 * Gives the image an old-film look. A jittered grayscale frame is multiplied by a flickering
 * vignette, then by a random number of near-vertical bright or dark lines and dark blotches, then
 * by grain. All randomness comes from a sine hash seeded by t, the time counted in whole tenths of
 * a second. Every defect therefore holds still for each 0.1 s step and then changes together with
 * the others.
 */
package evrimex.bad.camera.filter;

/**
 * The shader reads iOrientation only in randomLine: when its absolute value is exactly 90, x and y
 * are swapped before the line equation, so lines run along the other texture axis. The global uv
 * must be assigned at the top of main before randomLine or randomBlotch read it.
 */
public class OldFilmShader extends OrientationFilter{

    /**
     * FREQUENCY 10.0 makes t = floor(iGlobalTime*10); for example, 3.27 s gives t = 32. Each
     * effect seeds rand with t plus its own offset, so the effects vary independently, and rand
     * returns a value in [0,1). Luma uses 0.2126/0.7152/0.0722 weights scaled by 0.7. The vignette
     * term is 1 at the centre, is scaled by 0.7 to 1, has 1 to 1.4 of flicker added, and is then
     * multiplied by the fixed vignette raised to 0.4.
     */
    @Override
    protected String getFragmentShader(){
        // The line count is int(8*rand), 0 to 7; rand 0.9 gives 7. With mu above 0.2 a line
        // darkens: pow(distance,1/8) is near 0 on the line, so mix(0.5,1,l) gives 0.5. Otherwise l
        // nears 2 there and the factor of 1.5 brightens. The blotch count is int(max(8*rand-2,0)),
        // 0 to 5; rand 0.9 gives 5. A blotch has a radius up to 0.01 and a wobbly edge. Its floor
        // runs from 0.4 (largest) to 0.5, inside it the factor is 0.8*floor+0.2, and outside it
        // rises toward 1. Grain scales by 0.97 to 1.12.
        return "precision highp float;\n"
                +"uniform sampler2D u_Texture0;\n"
                +"varying vec2 v_TexCoord;\n"
                +"uniform float iGlobalTime;\n"
                +"uniform float iOrientation;\n"

                +"#define BLACK_AND_WHITE\n"
                +"#define LINES_AND_FLICKER\n"
                +"#define BLOTCHES\n"
                +"#define GRAIN\n"

                +"#define FREQUENCY 10.0\n"




                +"vec2 uv;\n"
                +"float rand(vec2 co){\n"
                +"    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n"
                +"}\n"
                +"float rand(float c){\n"
                +"\treturn rand(vec2(c,1.0));\n"
                +"}\n"
                +"float randomLine(float seed)\n"
                +"{\n"
                +"\tfloat b = 0.01 * rand(seed);\n"
                +"\tfloat a = rand(seed+1.0);\n"
                +"\tfloat c = rand(seed+2.0) - 0.5;\n"
                +"\tfloat mu = rand(seed+3.0);\n"

                +"\tvec2 iv = uv;\n"

                + "if (abs(iOrientation)== 90.)\n"
                + "\t  iv = vec2(uv.y, uv.x);\n"

                +"\tfloat l = 1.0;\n"
                +"\t\n"
                +"\tif ( mu > 0.2)\n"
                +"\t\tl = pow(  abs(a * iv.x + b * iv.y + c ), 1.0/8.0 );\n"
                +"\telse\n"
                +"\t\tl = 2.0 - pow( abs(a * iv.x + b * iv.y + c), 1.0/8.0 );\t\t\t\t\n"
                +"\treturn mix(0.5, 1.0, l);\n"
                +"}\n"
                +"// Generate some blotches.\n"
                +"float randomBlotch(float seed)\n"
                +"{\n"
                +"\tfloat x = rand(seed);\n"
                +"\tfloat y = rand(seed+1.0);\n"
                +"\tfloat s = 0.01 * rand(seed+2.0);\n"
                +"\t\n"
                +"\tvec2 p = vec2(x,y) - uv;\n"
                +"\tfloat a = atan(p.y,p.x);\n"
                +"\tfloat v = 1.0;\n"
                +"\tfloat ss = s*s * (sin(6.2831*a*x)*0.1 + 1.0);\n"
                +"\t\n"
                +"\tif ( dot(p,p) < ss ) v = 0.2;\n"
                +"\telse\n"
                +"\t\tv = pow(dot(p,p) - ss, 1.0/16.0);\n"
                +"\t\n"
                +"\treturn mix(0.3 + 0.2 * (1.0 - (s / 0.02)), 1.0, v);\n"
                +"}\n"
                +"void main()\n"
                +"{\n"
                +"\tvec4 fragColor;\n"
                +"\tuv = v_TexCoord;\n"







                +"\t\t// Set frequency of global effect to 20 variations per second\n"
                +"\t\tfloat t = float(int(iGlobalTime * FREQUENCY));\n"
                +"\t\t\n"
                +"\t\t// Get some image movement\n"
                +"\t\tvec2 suv = uv + 0.002 * vec2( rand(t), rand(t + 23.0));\n"
                +"\t\t\n"
                +"\t\t// Get the image\n"
                +"\t\tvec3 image = texture2D( u_Texture0, vec2(suv.x, suv.y) ).xyz;\n"
                +"\t\t// Pass it to B/W\n"
                +"\t\tfloat luma = dot( vec3(0.2126, 0.7152, 0.0722), image );\n"
                +"\t\tvec3 oldImage = luma * vec3(0.7, 0.7, 0.7);\n"
                +"\t\t// Create a time-varyting vignetting effect\n"
                +"\t\tfloat vI = 16.0 * (uv.x * (1.0-uv.x) * uv.y * (1.0-uv.y));\n"
                +"\t\tvI *= mix( 0.7, 1.0, rand(t + 0.5));\n"
                +"\t\t// Add additive flicker\n"
                +"\t\tvI += 1.0 + 0.4 * rand(t+8.);\n"
                +"\t\t// Add a fixed vignetting (independent of the flicker)\n"
                +"\t\tvI *= pow(16.0 * uv.x * (1.0-uv.x) * uv.y * (1.0-uv.y), 0.4);\n"
                +"\t\t// Add some random lines (and some multiplicative flicker. Oh well.)\n"
                +"\t\t#ifdef LINES_AND_FLICKER\n"
                +"\t\tint l = int(8.0 * rand(t+7.0));\n"
                +"\t\tif ( 0 < l ) vI *= randomLine( t+6.0+17.* float(0));\n"
                +"\t\tif ( 1 < l ) vI *= randomLine( t+6.0+17.* float(1));\n"
                +"\t\tif ( 2 < l ) vI *= randomLine( t+6.0+17.* float(2));\t\t\n"
                +"\t\tif ( 3 < l ) vI *= randomLine( t+6.0+17.* float(3));\n"
                +"\t\tif ( 4 < l ) vI *= randomLine( t+6.0+17.* float(4));\n"
                +"\t\tif ( 5 < l ) vI *= randomLine( t+6.0+17.* float(5));\n"
                +"\t\tif ( 6 < l ) vI *= randomLine( t+6.0+17.* float(6));\n"
                +"\t\tif ( 7 < l ) vI *= randomLine( t+6.0+17.* float(7));\n"
                +"\t\t#endif\n"
                +"\t\t// Add some random blotches.\n"
                +"\t\t#ifdef BLOTCHES\n"
                +"\t\tint s = int( max(8.0 * rand(t+18.0) -2.0, 0.0 ));\n"
                +"\t\tif ( 0 < s ) vI *= randomBlotch( t+6.0+19.* float(0));\n"
                +"\t\tif ( 1 < s ) vI *= randomBlotch( t+6.0+19.* float(1));\n"
                +"\t\tif ( 2 < s ) vI *= randomBlotch( t+6.0+19.* float(2));\n"
                +"\t\tif ( 3 < s ) vI *= randomBlotch( t+6.0+19.* float(3));\n"
                +"\t\tif ( 4 < s ) vI *= randomBlotch( t+6.0+19.* float(4));\n"
                +"\t\tif ( 5 < s ) vI *= randomBlotch( t+6.0+19.* float(5));\n"
                +"\t\t#endif\n"

                +"\t\t// Show the image modulated by the defects\n"
                +"        fragColor.xyz = oldImage * vI;\n"
                +"\t\t// Add some grain\n"
                +"\t\t#ifdef GRAIN\n"
                +"        fragColor.xyz *= (1.0+(rand(uv+t*.01)-.2)*.15);\t\t\n"
                +"        #endif\t\t\n"

                +"\t\tgl_FragColor = vec4(fragColor.xyz, 1.);\n"

                + "}\n"
                ;
    }


}
