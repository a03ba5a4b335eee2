precision highp float;
uniform sampler2D u_Texture0;
varying vec2 v_TexCoord;
uniform float iGlobalTime;
uniform vec2 u_Size;
uniform float u_Speed;
uniform float iOrientation;
void main()
{
    float t = iGlobalTime * u_Speed;
    vec2 uv = v_TexCoord;
    // heat rises along y; when the phone is turned sideways the picture's up is x
    bool side = abs(iOrientation) == 90.;
    float along = side ? uv.x : uv.y;
    float across = side ? uv.y : uv.x;
    float shimmer = 0.5 * sin(along * 40.0 - t * 6.0) + 0.5 * sin(along * 23.0 + across * 10.0 - t * 4.0);
    // sideways shift of up to 3 pixels across the rising waves
    vec2 shift = (side ? vec2(0.0, shimmer) : vec2(shimmer, 0.0)) * 3.0 / u_Size;
    vec3 color = texture2D(u_Texture0, clamp(uv + shift, 0.0, 1.0)).rgb;
    // warm tint: more red, less blue
    color = color * vec3(1.25, 0.95, 0.7) + vec3(0.08, 0.03, 0.0);
    gl_FragColor = vec4(clamp(color, 0.0, 1.0), 1.0);
}
