/*
 * Imitates a curved CRT screen. Texture coordinates are bent outward, and the three colour
 * channels are sampled slightly apart with a faint time-driven wobble and ghost. Contrast,
 * vignette, tint, animated scanlines, flicker and a dimmed pixel-column pattern are then applied,
 * and anything outside the bent frame turns black.
 */
package evrimex.bad.camera.filter;

public class CrtShader extends OrientationFilter{

    @Override
    protected String getFragmentShader(){
        // curve() keeps the centre fixed (0.5 maps to 0.5) and pushes the corners out. q=(1,1)
        // scales to 1.1, then x grows by (1.1/5)^2 to about 1.153 and y by (1.153/4)^2 to about
        // 1.191. After the 0.92/0.04 remap that is roughly (1.031, 1.048), past 1, so the corner
        // is black. The vignette 16*x*y*(1-x)*(1-y) is 1 at the centre and 0 at the edges. u_Size
        // scales the scanline sine and the column mask in pixels, so every second pixel column is
        // dimmed by up to 0.65.
        return "precision highp float;\n"
                + "uniform sampler2D u_Texture0;\n"
                + "varying vec2 v_TexCoord;\n"
                + "uniform vec2 u_Size;\n"
                + "uniform float iGlobalTime;\n"
                + "uniform float iOrientation;\n"

                + "vec2 curve(vec2 uv)\n"
                + "{\n"
                + "\tuv = (uv - 0.5) * 2.0;\n"
                + "\tuv *= 1.1;\t\n"
                + "\tuv.x *= 1.0 + pow((abs(uv.y) / 5.0), 2.0);\n"
                + "\tuv.y *= 1.0 + pow((abs(uv.x) / 4.0), 2.0);\n"
                + "\tuv  = (uv / 2.0) + 0.5;\n"
                + "\tuv =  uv *0.92 + 0.04;\n"
                + "\treturn uv;\n"
                + "}\n"

                + "void main()\n"
                + "{\n"
                +"    vec2 iResolution = u_Size;\n"

                +"    vec2 q = v_TexCoord;\n"
                +"    vec2 uv = q;\n"
                +"    uv = curve( uv );\n"

                +"    vec3 oricol = texture2D( u_Texture0, vec2(q.x,q.y) ).xyz;\n"
                + "    vec3 col;\n"
                + "\tfloat x =  sin(0.3*iGlobalTime+uv.y*21.0)*sin(0.7*iGlobalTime+uv.y*29.0)*sin(0.3+0.33*iGlobalTime+uv.y*31.0)*0.0017;\n"
                +"    col.r = texture2D(u_Texture0,vec2(x+uv.x+0.001,uv.y+0.001)).x+0.05;\n"
                +"    col.g = texture2D(u_Texture0,vec2(x+uv.x+0.000,uv.y-0.002)).y+0.05;\n"
                +"    col.b = texture2D(u_Texture0,vec2(x+uv.x-0.002,uv.y+0.000)).z+0.05;\n"
                +"    col.r += 0.08*texture2D(u_Texture0,0.75*vec2(x+0.025, -0.027)+vec2(uv.x+0.001,uv.y+0.001)).x;\n"
                +"    col.g += 0.05*texture2D(u_Texture0,0.75*vec2(x+-0.022, -0.02)+vec2(uv.x+0.000,uv.y-0.002)).y;\n"
                +"    col.b += 0.08*texture2D(u_Texture0,0.75*vec2(x+-0.02, -0.018)+vec2(uv.x-0.002,uv.y+0.000)).z;\n"
                +"    col = clamp(col*0.6+0.4*col*col*1.0,0.0,1.0);\n"
                + "    float vig = (0.0 + 1.0*16.0*uv.x*uv.y*(1.0-uv.x)*(1.0-uv.y));\n"
                + "\tcol *= vec3(pow(vig,0.3));\n"

                +"    col *= vec3(0.95,1.05,0.95);\n"
                + "\tcol *= 2.8;\n"

                +"\tfloat scans = clamp( 0.35+0.35*sin(3.5*iGlobalTime+uv.y*iResolution.y*1.5), 0.0, 1.0);\n"

                +"\tfloat s = pow(scans,1.7);\n"
                +"\tcol = col*vec3( 0.4+0.7*s) ;\n"

                + "    col *= 1.0+0.01*sin(110.0*iGlobalTime);\n"
                + "\tif (uv.x < 0.0 || uv.x > 1.0)\n"
                + "\t\tcol *= 0.0;\n"
                + "\tif (uv.y < 0.0 || uv.y > 1.0)\n"
                + "\t\tcol *= 0.0;\n"
                + "\tcol*=1.0-0.65*vec3(clamp((mod(v_TexCoord.x*iResolution.x, 2.0)-1.0)*2.0,0.0,1.0));\n"

                +"    float comp = smoothstep( 0.1, 0.9, sin(iGlobalTime) );\n"

                + "\t// Remove the next line to stop cross-fade between original and postprocess\n"
                + "//\tcol = mix( col, oricol, comp );\n"

                +"    gl_FragColor = vec4(col,1.0);\n"
                + "}\n"
                ;
    }


}
