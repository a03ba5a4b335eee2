package evrimex.bad.camera.filter;

import project.android.imageprocessing.filter.TimedFilter;

/**
 * Twists the middle of the picture around its centre, the twist swinging back and forth with time,
 * and fades the colours toward a warm old print.
 */
public class SwirlShader extends TimedFilter {
    @Override
    protected String getFragmentShader() {
        // The twist is full at the centre and zero from 0.5 away, swinging ±2 radians with a
        // period of 4π seconds, about 12.6 s; the colour moves 60% toward a warm gray.
        return "precision highp float;\nuniform sampler2D u_Texture0;\nvarying vec2 v_TexCoord;\nuniform float iGlobalTime;\nvoid main()\n{\n    vec2 d = v_TexCoord - vec2(0.5);\n    float dist = length(d);\n    float angle = (1.0 - smoothstep(0.0, 0.5, dist)) * 2.0 * sin(iGlobalTime * 0.5);\n    float s = sin(angle);\n    float c = cos(angle);\n    vec2 uv = vec2(c * d.x - s * d.y, s * d.x + c * d.y) + vec2(0.5);\n    vec3 color = texture2D(u_Texture0, uv).rgb;\n    float gray = dot(color, vec3(0.299, 0.587, 0.114));\n    gl_FragColor = vec4(mix(color, gray * vec3(1.1, 0.95, 0.75), 0.6), 1.0);\n}\n";
    }
}
