/*
 * Owns one GL texture name for a given target. The constructor generates and binds it, then sets
 * edge clamping and nearest filtering on both axes, so sampling neither wraps nor interpolates.
 * close deletes the texture once and resets the id to 0, which isCreated then reports as not
 * created.
 */
package app.gl;

import android.opengl.GLES30;

import java.io.Closeable;

public class Texture implements Closeable {
    public final int[] ids;
    public final int target;

    public Texture(int target) {
        this.target = target;
        this.ids = new int[]{0};
        GLES30.glGenTextures(1, this.ids, 0);
        this.bind();
        GLES30.glTexParameteri(this.target, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(this.target, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(this.target, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
        GLES30.glTexParameteri(this.target, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
    }

    public final void bind() {
        GLES30.glBindTexture(this.target, this.ids[0]);
    }

    public final int getId() {
        return this.ids[0];
    }

    public final boolean isCreated() {
        return this.getId() != GLES30.GL_FALSE;
    }

    @Override
    public void close() {
        if (this.ids[0] != GLES30.GL_FALSE) {
            GLES30.glDeleteTextures(1, this.ids, 0);
            this.ids[0] = GLES30.GL_FALSE;
        }
    }
}
