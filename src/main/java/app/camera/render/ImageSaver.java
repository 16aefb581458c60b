/*
 * Captures the rendered GL frame as a bitmap and stores it as a JPEG in the output directory.
 * requestShot records the rotation to use and raises shotRequested; saveFrame, which has to run on
 * a thread with the GL context current, reads the pixels and hands a bitmap plus a copy of the
 * rotation to a SaveImageTask. The task rotates or flips the bitmap, draws the watermark in the
 * bottom-right corner and writes the file in the background, then passes the file to the listener
 * on the main thread. The rotation field is guarded by the instance lock that requestShot and
 * saveFrame share.
 */
package app.camera.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.opengl.GLES30;
import android.os.AsyncTask;
import android.util.Log;

import app.photos.PhotosViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

public final class ImageSaver {

    public final SaveListener listener;
    public final File outputDir;

    /**
     * Raised by requestShot with lazySet, so other threads see it eventually rather than at once.
     */
    public AtomicBoolean shotRequested = new AtomicBoolean(false);
    public BitmapRotator rotation = new BitmapRotator();
    public Drawable watermark;
    /**
     * Reused across shots and replaced only when a larger frame needs more room.
     */
    public ByteBuffer pixelBuffer;

    public interface SaveListener {
        void onImageSaved(File file);
    }

    public ImageSaver(SaveListener mListener, Drawable mWatermark, File mOutputImageDir) {
        if (mListener == null) {
            Intrinsics.checkNotNullParameter(mListener, "mListener");
            throw null;
        }
        if (mOutputImageDir == null) {
            Intrinsics.checkNotNullParameter(mOutputImageDir, "mOutputImageDir");
            throw null;
        }
        this.listener = mListener;
        this.watermark = mWatermark;
        this.outputDir = mOutputImageDir;
    }

    public final void requestShot(BitmapRotator rotation) {
        if (rotation == null) {
            Intrinsics.checkNotNullParameter(rotation, "rotation");
            throw null;
        }
        synchronized (this) {
            // Only the rotation value is copied, under the same lock saveFrame takes, so the
            // caller's object is not kept.
            this.rotation.rotation = rotation.rotation;
        }
        Log.d("ImageSaver", "shot");
        shotRequested.lazySet(true);
    }

    public final Bitmap readPixels(int width, int height){
        // Four bytes per RGBA pixel; for example 1080x1920 needs 8,294,400 bytes.
        int bufSize = width * height * 4;

        if (pixelBuffer != null && pixelBuffer.capacity() < bufSize) {
            // buffer too small
            ((Buffer) pixelBuffer).clear();
        }

        if (pixelBuffer == null || pixelBuffer.capacity() < bufSize) {
            // allocate Buffer
            ByteBuffer buffer = ByteBuffer.allocateDirect(bufSize);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            Intrinsics.checkNotNullExpressionValue(buffer, "ByteBuffer.allocateDirect…yteOrder.LITTLE_ENDIAN) }");
            pixelBuffer = buffer;
        }
        ((Buffer) pixelBuffer).rewind();

        // Binds the default framebuffer so the read comes from the on-screen surface, not from any
        // bound offscreen target.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        // glReadPixels fills rows from the bottom of the surface upward, so the first row in the
        // buffer is the frame's bottom row.
        GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pixelBuffer);
        ((Buffer) pixelBuffer).rewind();

        // RGBA bytes in memory match the ARGB_8888 layout, so the rewound buffer is copied in
        // without conversion.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            bmp.copyPixelsFromBuffer(pixelBuffer);
            return bmp;
        } else {
            return null;
        }
    }

    /** Saves a bitmap as a file to our storage. */
    public final synchronized void saveFrame(int width, int height) {
        // Synchronized so the rotation read here cannot interleave with requestShot writing it.
        Bitmap bitmap = readPixels(width, height);
        if (bitmap != null) {
            // The task gets its own copy, so a later requestShot does not turn this shot.
            BitmapRotator shotRotation = new BitmapRotator();
            shotRotation.rotation = rotation.rotation;
            SaveImageTask saveImageTask = new SaveImageTask(shotRotation, listener, watermark, outputDir);
            saveImageTask.execute(bitmap);
        }
    }


    /**
     * Each task gets the saver's listener, watermark and directory plus a private rotation copy;
     * execute runs doInBackground on a background thread.
     */
    public static final class SaveImageTask extends AsyncTask<Bitmap, Void, File> {

        public final BitmapRotator rotation;
        public final SaveListener listener;
        public final Drawable watermark;
        public final File outputDir;

        public SaveImageTask(BitmapRotator mRotation, SaveListener mListener,
                             Drawable mWatermark, File mOutputImageDir) {
            if (mRotation == null) {
                Intrinsics.checkNotNullParameter(mRotation, "mRotation");
                throw null;
            }
            if (mListener == null) {
                Intrinsics.checkNotNullParameter(mListener, "mListener");
                throw null;
            }
            if (mOutputImageDir == null) {
                Intrinsics.checkNotNullParameter(mOutputImageDir, "mOutputImageDir");
                throw null;
            }
            this.rotation = mRotation;
            this.listener = mListener;
            this.watermark = mWatermark;
            this.outputDir = mOutputImageDir;
        }

        @Override
        public File doInBackground(Bitmap... bitmaps) {
            FileOutputStream fs = null;
            if (bitmaps == null) {
                Intrinsics.checkNotNullParameter(bitmaps, "bmp");
                throw null;
            }
            if (!(bitmaps.length == 0)) {
                Bitmap orig = bitmaps[0];
                if (orig != null) {
                    // generate Filename
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    String filename = "IMG_"+timeStamp+".jpg";
                    File file = new File(outputDir, filename);
                    // A shot in the same second as one before it gets a number.
                    file = PhotosViewModel.PhotoFileUtils.firstFree(file);

                    // correct orientation
                    Bitmap rotated = orig;
                    try {
                        // Code 1 turns 90 degrees, 3 turns -90, 2 flips the image upside down, and
                        // any other value leaves it as read.
                        int orientation = rotation.rotation;
                        if (orientation == 1) {
                            rotated = rotation.rotateBitmap(rotated, 90.0f);
                        } else if (orientation == 2) {
                            // flip vertically
                            Matrix matrix = new Matrix();
                            matrix.postScale(1.0f, -1.0f, rotated.getWidth() / 2.0f, rotated.getWidth() / 2.0f);
                            Bitmap flipped = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(),
                                    rotated.getHeight(), matrix, true);
                            // The source is recycled once the flipped copy exists, so only the new
                            // bitmap is used from here on.
                            rotated.recycle();
                            rotated = flipped;
                        } else if (orientation == 3) {
                            rotated = rotation.rotateBitmap(rotated, -90.0f);
                        }
                    } catch (Exception e) {
                        // A failed rotation is reported and saving goes on with whichever bitmap
                        // rotated holds.
                        String message = "Bitmap rotation failed: " + e;
                        Log.e("Rotation", message);
                        reporting.ErrorReporter.report(new Exception("Rotation: " + message));
                    }

                    // draw watermark
                    if (watermark != null) {
                        try {
                            Canvas canvas = new Canvas(rotated);
                            // The watermark is drawn at two thirds of its intrinsic size in the
                            // bottom-right corner: a 300x150 drawable on a 1080x1920 image gets
                            // bounds 880,1820 to 1080,1920.
                            int drawWidth = 2*watermark.getIntrinsicWidth()/3;
                            int drawHeight = 2*watermark.getIntrinsicHeight()/3;
                            watermark.setBounds(
                                    rotated.getWidth()-drawWidth,
                                    rotated.getHeight()-drawHeight,
                                    rotated.getWidth(),
                                    rotated.getHeight()
                            );
                            watermark.draw(canvas);
                        } catch (Exception e) {
                            String message = "Watermark drawing failed: " + e;
                            Log.e("ImageSaver", message);
                            reporting.ErrorReporter.report(new Exception("ImageSaver: " + message));
                        }
                    }

                    boolean compressed = false;
                    try {
                        // save bmp to filesystem
                        fs = new FileOutputStream(file);
                        // Quality 100 is the highest JPEG setting; compress returns false when
                        // encoding fails, which leaves compressed false.
                        compressed = rotated.compress(Bitmap.CompressFormat.JPEG, 100, fs);
                    } catch (Exception e) {
                        Log.d("ImageSaver", "Image saving failed: " + e);
                    } finally {
                        // The file is returned only after the image was written and the stream
                        // has closed. If opening the stream, the compression or close fails, the
                        // result is null and the listener is not called.
                        if (fs != null) {
                            try {
                                fs.close();
                                if (compressed) {
                                    Log.d("ImageSaver", "Image saved: " + file);
                                    return file;
                                }
                            } catch (IOException e) {
                                Log.d("ImageSaver", "Image file closing failed: " + e);
                            }
                        }
                    }
                    // Reached when writing did not succeed.
                    return null;
                }
            }
            // An empty array or a null first bitmap yields null, so no file is reported.
            return null;
        }

        /**
         * Runs on the main thread and skips the listener for a null result.
         */
        @Override
        public void onPostExecute(File file) {
            if (file != null) {
                listener.onImageSaved(file);
            }
        }
    }

}
