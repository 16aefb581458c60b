#version 300 es
precision mediump float;
uniform sampler2D sTexture;
in vec2 texCoord;
out vec4 fragColor;

// luminance of the RGB8 sum into the smaller R8 target that the histogram reads
void main() {
    float y = dot(texture(sTexture, texCoord).rgb, vec3(0.299, 0.587, 0.114));
    fragColor = vec4(y, 0.0, 0.0, 1.0);
}
