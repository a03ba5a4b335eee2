/*
 * Gives frames an analog-TV look. The shader mixes the source against black by a blocky random
 * snow value, darkens two scrolling sine bands driven by iGlobalTime, then adds a blue offset and
 * a radial vignette. Time handling comes through OrientationFilter.
 */
package evrimex.bad.camera.filter;

public class TvStaticFilter extends OrientationFilter {
    @Override
    protected String getFragmentShader() {
        // Snow cells are 250 per unit of height and 250 × aspect per unit of width, and each cell
        // shares one random value. For example, uv.x 0.5 with a 16:9 u_Size gives floor(0.5 × 250
        // × 1.78) = 222. At a corner the vignette factor is 1 - 0.707³ × 3 ≈ -0.06, so corners go
        // black.
        return "precision highp float;\nuniform sampler2D u_Texture0;\nvarying vec2 v_TexCoord;\nuniform vec2 u_Size;\nuniform float iGlobalTime;\nuniform float iOrientation;\nfloat rand(vec2 co){\n    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n}\nvoid main( )\n{\n    vec2 iResolution = u_Size;\n    // Set ratio\n\tvec2 uv = v_TexCoord;\n\tfloat screenRatio = iResolution.x / iResolution.y;\n\t// Invert video on Y if needed\n    vec2 uvr = vec2(uv.x, uv.y);\n    // Read video\n\tvec3 texture = texture2D(u_Texture0, uvr).rgb;\n    // Bar effect\n\tfloat barHeight = 6.;\n\tfloat barSpeed = 5.6;\n\tfloat barOverflow = 1.2;\n\tfloat blurBar = clamp(sin(uv.y * barHeight + iGlobalTime * barSpeed) + 1.25, 0., 1.);\n\tfloat bar = clamp(floor(sin(uv.y * barHeight + iGlobalTime * barSpeed) + 1.95), 0., barOverflow);\n    // Snow effect\n\tfloat noiseIntensity = .75;\n\tfloat pixelDensity = 250.;\n\tvec3 color = vec3(clamp(rand(\n\t\tvec2(floor(uv.x * pixelDensity * screenRatio), floor(uv.y * pixelDensity)) *\n\t\tiGlobalTime / 1000.\n\t) + 1. - noiseIntensity, 0., 1.));\n    // Mix colors\n\tcolor = mix(color - noiseIntensity * vec3(.25), color, blurBar);\n\tcolor = mix(color - noiseIntensity * vec3(.08), color, bar);\n\tcolor = mix(vec3(0.), texture, color);\n    // Add a blue tint\n    color.b += .042;\n    // Vignette\n\tcolor *= vec3(1.0 - pow(distance(uv, vec2(0.5, 0.5)), 3.0) * 3.0);\n    // Return\n\tgl_FragColor = vec4(color, 1.);\n}\n";
    }
}
