/*
 * Builds a framebuffer whose color target is one layer of a 2D texture array, and reports an
 * incomplete result without throwing. bindAndClear binds it, sets the viewport to the array's
 * layer size and clears color.
 */
package app.gl;

import android.util.Log;

import static android.opengl.GLES30.*;

public final class FrameBuffer3D extends FrameBuffer {
    public final Texture2DArray texture;

    public FrameBuffer3D(int layer, Texture2DArray tex) {
        super();
        this.texture = tex;
        // Attaches mip level 0 of the chosen layer to the framebuffer the super constructor left
        // bound.
        glFramebufferTextureLayer(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, this.texture.getId(), 0, layer);

        int status;
        String msg;
        Log.d("FrameBuffer3D", msg = "init (layer " + layer + ") error status: " + (status = glGetError()));
        if ((status = glCheckFramebufferStatus(GL_FRAMEBUFFER)) != GL_FRAMEBUFFER_COMPLETE) {
            Exception err;
            Log.e("FrameBuffer3D", msg = "init failed, status: " + status);
            reporting.ErrorReporter.report(err = new Exception("FrameBuffer3D: " + msg));
        }
    }

    public final void bindAndClear() {
        bind();
        glViewport(0, 0, this.texture.size.getWidth(), this.texture.size.getHeight());
        glClear(GL_COLOR_BUFFER_BIT);
    }
}
