package app.navigation;

import com.cyroza.nightcam.fragments.GalleryFragment;

/**
 * Posted work that sends the callback's gallery fragment back through goBack.
 */
public final class GalleryReloadRunnable implements Runnable {
    public final GalleryFragment.BackCallback holder;

    public GalleryReloadRunnable(GalleryFragment.BackCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        GalleryFragment.goBack(holder.fragment);
    }
}
