/*
 * Attaches a 2D texture as the color target of a new framebuffer. It logs the pending GL error
 * code and reports an incomplete framebuffer without throwing. bindAndClear then binds it and
 * sizes the viewport to the texture before clearing.
 */
package app.gl;

import android.opengl.GLES30;
import android.util.Log;

import static android.opengl.GLES30.*;

public final class FrameBuffer2D extends FrameBuffer {
    public final Texture2D texture;

    public FrameBuffer2D(Texture2D texture) {
        super();
        this.texture = texture;
        // The attach goes to whichever framebuffer is bound, which is the one the super
        // constructor just bound.
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, this.texture.getId(), 0);

        int status = glGetError();
        String msg;
        Exception err;
        Log.d("FrameBuffer2D", msg = "init error status: " + status);
        // An incomplete framebuffer is only logged and reported, and the constructor still returns
        // normally.
        if ((status = glCheckFramebufferStatus(GL_FRAMEBUFFER)) != GL_FRAMEBUFFER_COMPLETE) {
            Log.e("FrameBuffer2D", msg = "init failed, status: " + status);
            reporting.ErrorReporter.report(err = new Exception("FrameBuffer2D: " + msg));
        }
    }

    public final void bindAndClear() {
        bind();
        glViewport(0, 0, this.texture.size.getWidth(), this.texture.size.getHeight());
        // textures in integer format are left uncleared
        if (this.texture.format != GLES30.GL_RED_INTEGER) {
            glClear(GL_COLOR_BUFFER_BIT);
        }
    }
}
