#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES sTexture;
varying vec2 texCoord;

// camera frame's luminance into an R8 layer of the ring
void main() {
    float y = dot(texture2D(sTexture, texCoord).rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(y, y, y, 1.0);
}
