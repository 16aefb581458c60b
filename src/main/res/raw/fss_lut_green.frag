#version 300 es
precision highp float;
precision highp usampler2D;
// R16UI sums
uniform usampler2D sTexture;
// equalizing table, 256 levels a row
uniform sampler2D sLUT;
// 0 off, 1 thermal, 2 edge, 3 sharpen, 4 blur, 5 emboss
uniform int effect;
uniform vec3 colorBack;
uniform vec3 colorFore;
in vec2 texCoord;
out vec4 fragColor;

float value(ivec2 p) {
    uint level = texelFetch(sTexture, p, 0).r;
    return texelFetch(sLUT, ivec2(level % 256u, level / 256u), 0).r;
}

mat3 kernel() {
    if (effect == 2) return mat3(-1.0, -1.0, -1.0, -1.0, 8.0, -1.0, -1.0, -1.0, -1.0);
    if (effect == 3) return mat3(0.0, -1.0, 0.0, -1.0, 5.0, -1.0, 0.0, -1.0, 0.0);
    if (effect == 4) return mat3(1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0) / 9.0;
    return mat3(-2.0, -1.0, 0.0, -1.0, 1.0, 1.0, 0.0, 1.0, 2.0);
}

vec3 hsv2rgb(vec3 c) {
    vec3 p = abs(fract(c.xxx + vec3(1.0, 2.0 / 3.0, 1.0 / 3.0)) * 6.0 - 3.0);
    return c.z * mix(vec3(1.0), clamp(p - 1.0, 0.0, 1.0), c.y);
}

void main() {
    ivec2 size = textureSize(sTexture, 0);
    ivec2 p = ivec2(texCoord * vec2(size));
    float v;
    if (effect < 2) {
        v = value(clamp(p, ivec2(0), size - 1));
    } else {
        mat3 k = kernel();
        v = 0.0;
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                v += k[i][j] * value(clamp(p + ivec2(i - 1, j - 1), ivec2(0), size - 1));
        v = clamp(v, 0.0, 1.0);
    }
    vec3 color = mix(colorBack, colorFore, v);
    fragColor = vec4(effect == 1 ? hsv2rgb(color) : color, 1.0);
}
