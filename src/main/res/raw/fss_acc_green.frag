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
uniform vec3 colorBack;
uniform vec3 colorFore;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec3 sum = vec3(0.0);
    int k = 0;
    for (float i = fTexFrom1; i < fTexTo1; i += 1.0, k++)
        sum += texture(sTexture, vec3(texCoord, i)).rgb;
    for (float i = fTexFrom2; i < fTexTo2; i += 1.0, k++)
        sum += texture(sTexture, vec3(texCoord, i)).rgb;
    // the exposure factor divides the sum; without exposure the frames are averaged
    float v = clamp(sum.r / (fExposure > 0.0 ? fExposure : float(max(k, 1))), 0.0, 1.0);
    fragColor = vec4(mix(colorBack, colorFore, v), 1.0);
}
