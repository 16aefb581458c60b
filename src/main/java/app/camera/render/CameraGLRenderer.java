/*
 * Renders camera preview frames inside a GLSurfaceView: an OES texture wrapped in a SurfaceTexture
 * is published to the camera view model as its preview target, and each new frame goes to a
 * FrameListener as a GL texture id. The SurfaceTexture signals a frame through onFrameAvailable,
 * which sets frameReady and requests a render; onDrawFrame on the GL thread consumes that flag,
 * latches the frame and calls onFrame. updateState starts or stops from the enabled flag, the
 * surface flag and view visibility, building a new texture on start and closing the capture
 * session and texture on stop. setPreviewSize lets the camera pick a size, restarts its session
 * and tells the listener.
 */
package app.camera.render;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.Size;
import android.view.View;

import com.cyroza.nightcam.viewmodel.CameraViewModel;

import app.gl.OesTexture;
import app.gl.Texture;
import app.glide.FpsCounter;
import app.photos.CameraSessionCloserKt;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class CameraGLRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Callbacks to the renderer's client: onReady when the GL surface is created, onSizeChanged
     * after the camera preview size changes, and onFrame once per drawn frame.
     */
    public interface FrameListener {
        void onReady();
        void onSizeChanged(Size previewSize, int sensorOrientation, boolean reset);
        void onFrame(int glTexture, Size view, long timestamp);
    }

    public final GLSurfaceView view;
    public final CameraViewModel camera;
    public final FrameListener frameListener;

    public OesTexture textureHelper;
    public SurfaceTexture surfaceTexture;

    /**
     * rendering records whether the texture exists and frames flow; updateState compares it with
     * the wanted state so it acts only on a change.
     */
    public boolean enabled = true, hasSurface, rendering;
    /**
     * Set from the SurfaceTexture callback and cleared on the GL thread, so it is atomic; it marks
     * that a new frame is waiting to be latched.
     */
    public AtomicBoolean frameReady = new AtomicBoolean(false);

    public final FpsCounter fpsCounter = new FpsCounter();

    public CameraGLRenderer(GLSurfaceView view, CameraViewModel camera, FrameListener frameListener) {
        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "mView");
            throw null;
        }
        if (camera == null) {
            Intrinsics.checkNotNullParameter(camera, "camera");
            throw null;
        }
        if (frameListener == null) {
            Intrinsics.checkNotNullParameter(frameListener, "mFrameListener");
            throw null;
        }
        this.view = view;
        this.camera = camera;
        this.frameListener = frameListener;
    }

    /**
     * Clears the camera's reference before releasing the SurfaceTexture, then drops both fields;
     * with no texture it only clears the references.
     */
    public final void deleteSurfaceTexture() {
        Log.d("CameraGLRenderer", "deleteSurfaceTexture");
        camera.previewTexture = null;
        SurfaceTexture surfaceTexture = this.surfaceTexture;
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        this.surfaceTexture = null;
        this.textureHelper = null;
    }

    /**
     * Called from the synchronized setters, so the flags are read under the renderer's lock;
     * nothing happens when the wanted state equals rendering.
     */
    public final void updateState() {
        Log.d("CameraGLRenderer", "updateState");
        Log.d("CameraGLRenderer", "mEnabled=" + enabled + ", mHaveSurface=" + hasSurface);
        boolean active = enabled && hasSurface && view.getVisibility() == View.VISIBLE;
        if (active != rendering) {
            if (active) {
                Log.d("CameraGLRenderer", "doStart");
                // Any leftover texture is released before a fresh one is made, so only one
                // SurfaceTexture exists at a time.
                deleteSurfaceTexture();
                initSurfaceTexture();
                rendering = true;
                Size size = new Size(view.getWidth(), view.getHeight());
                // The preview size is applied later on the GL thread with relayout true, using the
                // view size read now.
                view.queueEvent(new PreviewSizeTask(this, size));
            } else {
                Log.d("CameraGLRenderer", "doStop");
                rendering = false;
                CameraViewModel camera = this.camera;
                stopCapture:
                {
                    Object result;
                    try {
                        Log.d("CameraViewModel", "stopCapture()");
                        camera.previewSize = app.util.AppUtils.defaultSize();
                        // If the camera lock is held elsewhere, the break leaves the block without
                        // closing the session; the flag reset and texture release below still run.
                        if (!camera.cameraLock.tryAcquire()) {
                            break stopCapture;
                        }
                        CameraCaptureSession previewSession = camera.captureSession;
                        if (previewSession != null) {
                            Log.d("CameraViewModel", "closing existing previewSession");
                            camera.captureSession = null;
                            // Closes it and blocks until its closed signal arrives.
                            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> CameraSessionCloserKt.closeSession(previewSession, camera, continuation));
                        }
                        camera.cameraLock.release();
                        result = Unit.INSTANCE;
                    } catch (Throwable t) {
                        result = t;
                    }
                    Throwable exceptionOrNull = result instanceof Throwable ? (Throwable) result : null;
                    if (exceptionOrNull != null) {
                        String message = "stopCapture(): " + exceptionOrNull;
                        Log.e("CameraViewModel", message);
                        reporting.ErrorReporter.report(new Exception("CameraViewModel: " + message));
                        camera.cameraLock.release();
                    }
                }

                // Clears any pending frame so onDrawFrame returns early until a new frame arrives.
                frameReady.set(false);

                deleteSurfaceTexture();
            }
        } else {
            Log.d("CameraGLRenderer", "keeping State unchanged");
        }
        Log.d("CameraGLRenderer", "updateState end");
    }

    /** Initializes the GL Surface texture */
    private void initSurfaceTexture() {
        // Makes a new OES texture, wraps it in a SurfaceTexture that reports frames to this
        // renderer, and publishes it as the camera's preview target.
        Log.d("CameraGLRenderer", "initSurfaceTexture");
        OesTexture texture = new OesTexture();
        surfaceTexture = new SurfaceTexture(texture.getId());
        surfaceTexture.setOnFrameAvailableListener(this);
        camera.previewTexture = surfaceTexture;
        textureHelper = texture;
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        Object result = null;
        if (gl == null) {
            Intrinsics.checkNotNullParameter(gl, "gl");
            throw null;
        }
        // getAndSet consumes the flag in one step, so each signalled frame is latched and passed
        // on at most once, and a call with no new frame returns at once.
        if (!frameReady.getAndSet(false)) {
            return;
        }
        try {
            SurfaceTexture surfaceTexture = this.surfaceTexture;
            if (surfaceTexture != null) {
                surfaceTexture.updateTexImage();
            }
            Texture texture = this.textureHelper;
            if (texture != null) {
                fpsCounter.countFrame();
                FrameListener listener = frameListener;
                int textureId = texture.getId();
                Size size = new Size(view.getWidth(), view.getHeight());
                SurfaceTexture current = this.surfaceTexture;
                // The listener gets the texture id, the current view size and the frame timestamp,
                // or 0 when the texture was released meanwhile.
                listener.onFrame(textureId, size, current != null ? current.getTimestamp() : 0L);
                result = texture;
            }
        } catch (Throwable t) {
            result = t;
        }
        // Exceptions from latching or from the listener are logged and reported here rather than
        // thrown on the GL thread.
        Throwable exceptionOrNull = result instanceof Throwable ? (Throwable) result : null;
        if (exceptionOrNull != null) {
            String message = "onDrawFrame(): " + exceptionOrNull;
            Log.e("CameraGLRenderer", message);
            reporting.ErrorReporter.report(new Exception("CameraGLRenderer: " + message));
        }
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (surfaceTexture != null) {
            // The flag is set before requestRender so the draw that follows sees the new frame.
            frameReady.set(true);
            view.requestRender();
            return;
        }
        Intrinsics.checkNotNullParameter(surfaceTexture, "surfaceTexture");
        throw null;
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        if (gl != null) {
            Log.d("CameraGLRenderer", "onSurfaceChanged(" + width + "x" + height + ")");
            setHasSurface(true);
            setPreviewSize(new Size(width, height), false);
            return;
        }
        Intrinsics.checkNotNullParameter(gl, "gl");
        throw null;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig eGLConfig) {
        if (gl == null) {
            Intrinsics.checkNotNullParameter(gl, "gl");
            throw null;
        }
        if (eGLConfig != null) {
            Log.d("CameraGLRenderer", "onSurfaceCreated");
            frameListener.onReady();
        } else {
            Intrinsics.checkNotNullParameter(eGLConfig, "config");
            throw null;
        }
    }

    public final void setPreviewSize(Size size, boolean relayout) {
        CameraViewModel camera = this.camera;
        if (size == null) {
            Intrinsics.checkNotNullParameter(size, "size");
            throw null;
        }
        Log.d("CameraViewModel", "setCameraPreviewSize(" + size + ")");
        boolean updated;
        try {
            // choosePreviewSize reports whether the chosen size changed; when it did not, the
            // listener is not called.
            boolean sizeChanged = camera.choosePreviewSize(size);
            updated = false;
            if (sizeChanged) {
                // If the lock is busy the session is left as is, but updated is still set and the
                // listener still hears of the change.
                if (camera.cameraLock.tryAcquire()) {
                    CameraCaptureSession previewSession = camera.captureSession;
                    if (previewSession != null) {
                        Log.d("CameraViewModel", "closing existing previewSession");
                        camera.captureSession = null;
                        previewSession.close();
                    }
                    // The device check is read while the lock is held; createPreviewSession is
                    // called only after the lock is released.
                    boolean restart = camera.cameraDevice != null;
                    camera.cameraLock.release();
                    if (restart) {
                        camera.createPreviewSession();
                    }
                }
                updated = true;
            }
        } catch (Exception e) {
            // the Kotlin side may throw InterruptedException without declaring it
            if (!(e instanceof InterruptedException)) {
                throw e;
            }
            // An interrupt releases the lock and is rethrown wrapped in a RuntimeException; other
            // exceptions pass through unchanged.
            camera.cameraLock.release();
            throw new RuntimeException("Interrupted while setCameraPreviewSize.", e);
        }
        if (!updated) {
            return;
        }
        // Reads the new size and sensor orientation back from the camera and passes relayout
        // through as the reset flag.
        frameListener.onSizeChanged(this.camera.previewSize, this.camera.sensorOrientation, relayout);
    }

    public final synchronized void setEnabled(boolean active) {
        this.enabled = active;
        updateState();
    }

    /**
     * Only clears the flag; since updateState is not run here, rendering stops at the next
     * setEnabled or setHasSurface call.
     */
    public final synchronized void surfaceDestroyed() {
        hasSurface = false;
    }

    public final synchronized void setHasSurface(boolean active) {
        hasSurface = active;
        updateState();
    }

}
