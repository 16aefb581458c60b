/*
 * Owns one GL framebuffer object. Creating it also binds it, and bind makes it current again.
 * close unbinds any framebuffer and deletes this one once, then zeroes the id so a second close
 * does nothing.
 */
package app.gl;

import android.util.Log;

import java.io.Closeable;

import static android.opengl.GLES30.*;

public class FrameBuffer implements Closeable {
    public final int[] ids = new int[]{0};

    public FrameBuffer() {
        glGenFramebuffers(1, this.ids, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, this.ids[0]);
    }

    public final void bind() {
        glBindFramebuffer(GL_FRAMEBUFFER, this.ids[0]);
    }

    @Override
    public void close() {
        if (this.ids[0] == 0) return;
        Log.d("FrameBuffer", "delete id=" + this.ids[0]);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glDeleteFramebuffers(1, this.ids, 0);
        this.ids[0] = 0;
    }
}
