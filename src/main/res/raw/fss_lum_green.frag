#version 300 es
precision highp float;
precision highp usampler2D;
uniform usampler2D sTexture;
in vec2 texCoord;
out uvec4 fragColor;

// the R16UI sums into the smaller R16UI target that the histogram reads
void main() {
    fragColor = uvec4(texture(sTexture, texCoord).r, 0u, 0u, 1u);
}
