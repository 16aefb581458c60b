package app.camera.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Holds a rotation code for camera frames; the default 2 maps to zero degrees.
 */
public final class BitmapRotator {
    public int rotation = 2;

    public final float getRotationDegrees() {
        return toDegrees(rotation);
    }

    // 2 means no rotation; 3 and 4 turn by -270 and -180, anything else by -90
    public final float toDegrees(int rotation) {
        return (float) (rotation != 2 ?
                rotation != 3 ?
                        rotation != 4 ?
                                -90 : -180 : -270 : 0);
    }

    // Flips the bitmap vertically, rotates it and recycles the source
    public final Bitmap rotateBitmap(Bitmap src, float degrees) {
        // postScale then postRotate means the flip is applied before the turn.
        Matrix matrix = new Matrix();
        matrix.postScale(1f, -1f, src.getWidth() / 2f, src.getWidth() / 2f);
        matrix.postRotate(degrees);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0,
                src.getWidth(), src.getHeight(), matrix, true);
        // The source is recycled here, so callers must not use src after this returns.
        src.recycle();
        return dst;
    }
}
