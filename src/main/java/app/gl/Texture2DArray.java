/*
 * Allocates a 2D texture array of one size, in 8-bit red or RGB, with as many layers as GL accepts
 * up to maxLayers. allocateLayers leaves layers at the largest count that succeeded, or at 0 with
 * a reported error when even one layer failed. The constructor copies the final layer count and
 * pixel format into storedLayers and storedPixelFormat.
 */
package app.gl;

import android.opengl.GLES30;
import android.util.Log;
import android.util.Size;

public final class Texture2DArray extends Texture {
    public final int maxLayers;
    public final int internalFormat;
    public final int pixelFormat;
    public int layers;
    public final int storedLayers;
    public final int storedPixelFormat;
    public Size size;

    public Texture2DArray(Size size, int maxLayers, boolean red) {
        super(GLES30.GL_TEXTURE_2D_ARRAY);
        this.size = size;
        this.maxLayers = maxLayers;
        this.internalFormat = red ? GLES30.GL_R8 : GLES30.GL_RGB8;
        this.pixelFormat = red ? GLES30.GL_RED : GLES30.GL_RGB;
        // allocateLayers reads size, maxLayers and both formats, so they must be set before this
        // call.
        this.allocateLayers();
        this.storedPixelFormat = this.pixelFormat;
        this.storedLayers = this.layers;
    }

    // Tries to allocate the most layers possible, dropping one layer after each failure
    public final void allocateLayers() {
        this.layers = 0;
        int status = GLES30.GL_NO_ERROR;
        Exception err;
        String msg;
        // With maxLayers below 1 the loop never runs, so layers stays 0 and the result is only
        // logged, not reported.
        for (int tryLayers = this.maxLayers; tryLayers >= 1; tryLayers--) {
            // For example, with maxLayers 8 and room for only 5 layers, attempts at 8, 7 and 6
            // fail and layers ends at 5.
            GLES30.glTexImage3D(GLES30.GL_TEXTURE_2D_ARRAY, 0, this.internalFormat, this.size.getWidth(), this.size.getHeight(), tryLayers, 0, this.pixelFormat, GLES30.GL_UNSIGNED_BYTE, 0);
            if ((status = GLES30.glGetError()) == GLES30.GL_NO_ERROR) {
                this.layers = tryLayers;
                break;
            }
        }
        msg = "glTexImage3D (" + this.size + ", " + this.layers + " layers) error status: " + status;
        if (status != GLES30.GL_NO_ERROR) {
            Log.e("Texture2DArray", msg);
            reporting.ErrorReporter.report(err = new Exception("Texture2DArray: " + msg));
        } else {
            Log.d("Texture2DArray", msg);
        }
    }
}
