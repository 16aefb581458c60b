/*
 * When run, calls proceedToCamera on the held intro fragment, so the move to the camera can be
 * posted or scheduled.
 */
package app.navigation;

import com.cyroza.nightcam.fragments.IntroFragment;

public final class IntroReloadRunnable implements Runnable {
    public final IntroFragment fragment;

    public IntroReloadRunnable(IntroFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.proceedToCamera();
    }
}
