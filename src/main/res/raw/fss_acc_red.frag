#version 300 es
precision highp float;
precision highp sampler2DArray;
uniform sampler2DArray sTexture;
uniform float fTexFrom1;
uniform float fTexTo1;
uniform float fTexFrom2;
uniform float fTexTo2;
// 0: exposure off
uniform float fExposure;
in vec2 texCoord;
out uvec4 fragColor;

void main() {
    vec3 sum = vec3(0.0);
    int k = 0;
    for (float i = fTexFrom1; i < fTexTo1; i += 1.0, k++)
        sum += texture(sTexture, vec3(texCoord, i)).rgb;
    for (float i = fTexFrom2; i < fTexTo2; i += 1.0, k++)
        sum += texture(sTexture, vec3(texCoord, i)).rgb;
    // the exposed sum as 0..255, or without exposure the plain sum (up to 255 per frame)
    float v = sum.r * 255.0;
    fragColor = uvec4(uint(fExposure > 0.0 ? min(v / fExposure, 255.0) : v + 0.5), 0u, 0u, 1u);
}
