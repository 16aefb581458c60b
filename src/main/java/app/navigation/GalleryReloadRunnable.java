/*
 * When run, calls GalleryFragment.goBack with the fragment held by the given back callback, so the
 * step can be posted and run later.
 */
package app.navigation;

import com.cyroza.nightcam.fragments.GalleryFragment;

public final class GalleryReloadRunnable implements Runnable {
    public final GalleryFragment.BackCallback callback;

    public GalleryReloadRunnable(GalleryFragment.BackCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        GalleryFragment.goBack(callback.fragment);
    }
}
