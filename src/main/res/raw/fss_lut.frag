#version 300 es
precision highp float;
uniform sampler2D sTexture;
// 256 x 1 R8 equalizing table
uniform sampler2D sLUT;
in vec2 texCoord;
out vec4 fragColor;

// scales the colour so that its luminance becomes the table's value
void main() {
    vec3 rgb = texture(sTexture, texCoord).rgb;
    float y = dot(rgb, vec3(0.299, 0.587, 0.114));
    float equalized = texelFetch(sLUT, ivec2(int(y * 255.0 + 0.5), 0), 0).r;
    fragColor = vec4(clamp(rgb * (equalized / max(y, 1.0 / 255.0)), 0.0, 1.0), 1.0);
}
