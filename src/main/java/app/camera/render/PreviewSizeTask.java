package app.camera.render;

import android.util.Size;

/**
 * Queued onto the GL thread so that setPreviewSize runs there, always with relayout set to true.
 */
public final class PreviewSizeTask implements Runnable {

    public final CameraGLRenderer renderer;
    public final Size size;

    /**
     * Applies the given view size as camera preview size when run on the GL thread.
     *
     * @param renderer the GL renderer
     * @param size the new size
     */
    public PreviewSizeTask(CameraGLRenderer renderer, Size size) {
        this.renderer = renderer;
        this.size = size;
    }

    @Override
    public final void run() {
        renderer.setPreviewSize(size, true);
    }

}
