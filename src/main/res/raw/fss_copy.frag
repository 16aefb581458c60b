#version 300 es
precision mediump float;
uniform sampler2D sTexture;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = vec4(texture(sTexture, texCoord).rgb, 1.0);
}
