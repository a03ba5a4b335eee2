precision highp float;
uniform sampler2D u_Texture0;
varying vec2 v_TexCoord;
uniform float iGlobalTime;
uniform vec2 u_Size;
uniform float u_Speed;
void main()
{
    float t = iGlobalTime * u_Speed;
    vec2 uv = v_TexCoord;
    // the whole picture sways and breathes slowly, bending more away from the centre
    uv += (uv - 0.5) * 0.04 * sin(t * 0.7);
    uv += vec2(sin(t * 0.9 + uv.y * 3.0), cos(t * 0.6 + uv.x * 3.0)) * 0.015;
    // two copies drift apart and back together, 0 to 12 pixels each way
    vec2 ghost = vec2(sin(t * 0.5), cos(t * 0.37)) * (6.0 + 6.0 * sin(t * 0.23)) / u_Size;
    vec4 left = texture2D(u_Texture0, clamp(uv - ghost, 0.0, 1.0));
    vec4 right = texture2D(u_Texture0, clamp(uv + ghost, 0.0, 1.0));
    gl_FragColor = vec4(mix(left.rgb, right.rgb, 0.5), 1.0);
}
