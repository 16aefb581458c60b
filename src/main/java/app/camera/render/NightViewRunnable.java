/*
 * Calls NightView.showIndicator with the enabled flag at the touch position of the owner's event.
 */
package app.camera.render;

import com.cyroza.nightcam.camera.NightView;

public final class NightViewRunnable implements Runnable {
    public final TouchHandler owner;
    public final boolean enabled;

    public NightViewRunnable(TouchHandler owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        NightView nightView = owner.nightView;
        float x = owner.event.getX();
        float y = owner.event.getY();
        // Coordinates are read when run executes; the indicator size is 8% of the shorter view
        // side, e.g. 86 for 1080.
        NightView.showIndicator(nightView, enabled, x, y, (int) (Math.min(nightView.getWidth(), nightView.getHeight()) * 0.08f));
    }

}
