/*
 * Allocates uninitialised storage for a 2D texture of a given size and format, and keeps those
 * parameters for framebuffers to read. A GL error from the allocation is logged and reported, not
 * thrown. The factories return null only when no texture name was generated, not when allocation
 * failed.
 */
package app.gl;

import android.opengl.GLES30;
import android.util.Log;
import android.util.Size;

public final class Texture2D extends Texture {
    public final Size size;
    public final int internalFormat;
    public final int format;
    public final int type;
    public boolean errorReported;

    public Texture2D(Size size, int internalFormat, int format, int type) {
        super(GLES30.GL_TEXTURE_2D);
        this.size = size;
        this.internalFormat = internalFormat;
        this.format = format;
        this.type = type;
        // The super constructor has just bound this texture, so the call allocates storage for it;
        // null data leaves the contents undefined.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, internalFormat, this.size.getWidth(), this.size.getHeight(), 0, format, type, null);
        String msg;
        int status;
        if ((status = GLES30.glGetError()) != GLES30.GL_NO_ERROR) {
            Exception err;
            Log.e("Texture2D", msg = "glTexImage2D (" + this.size + ",format=" + format + ") error: " + status);
            reporting.ErrorReporter.report(err = new Exception("Texture2D: " + msg));
        }
    }

    public static Texture2D createRed8(Size size) {
        Texture2D tex;
        return (tex = new Texture2D(size, GLES30.GL_R8, GLES30.GL_RED, GLES30.GL_UNSIGNED_BYTE)).isCreated() ? tex : null;
    }

    /**
     * Unsigned 16-bit integer red format; FrameBuffer2D.bindAndClear skips glClear for textures in
     * this GL_RED_INTEGER format.
     */
    public static Texture2D createRed16Uint(Size size) {
        Texture2D tex;
        return (tex = new Texture2D(size, GLES30.GL_R16UI, GLES30.GL_RED_INTEGER, GLES30.GL_UNSIGNED_SHORT)).isCreated() ? tex : null;
    }

    public static Texture2D createRgb8(Size size) {
        Texture2D tex;
        return (tex = new Texture2D(size, GLES30.GL_RGB8, GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE)).isCreated() ? tex : null;
    }
}
