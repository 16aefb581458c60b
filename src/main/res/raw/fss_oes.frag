#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 texCoord;

// camera frame into an RGB8 layer of the ring
void main() {
    gl_FragColor = vec4(texture2D(sTexture, texCoord).rgb, 1.0);
}
