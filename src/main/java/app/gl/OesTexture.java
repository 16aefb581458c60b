/*
 * Texture whose bind target is GL_TEXTURE_EXTERNAL_OES rather than a regular 2D target.
 */
package app.gl;

import android.opengl.GLES11Ext;

/**
 * GL_TEXTURE_EXTERNAL_OES texture.
 */
public final class OesTexture extends Texture {

    public OesTexture() {
        super(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }
}
