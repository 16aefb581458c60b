/*
 * Carries a touch event and its NightView into a one-argument Kotlin function. When called with
 * the Boolean started, it posts a NightViewRunnable on the view, which shows the indicator for
 * that touch.
 */
package app.camera.render;

import android.view.MotionEvent;

import com.cyroza.nightcam.camera.NightView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * NightView's per-touch focus result callback: holds the view and the touch event that
 * NightViewRunnable shows the indicator for.
 */
public final class TouchHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final NightView nightView;
    public final MotionEvent event;

    public TouchHandler(NightView nightView, MotionEvent event) {
        // Arity 1 is the argument count that Kotlin's function machinery expects invoke to take.
        super(1);
        this.nightView = nightView;
        this.event = event;
    }

    @Override
    public Unit invoke(Boolean started) {
        // Once focus has started, the runnable posts at once. Otherwise it waits out the rest of
        // the indicator's 1 s window.
        nightView.postDelayed(new NightViewRunnable(this, started), started ? 0 : NightView.remainingFocusDelay(nightView));
        // Unit.INSTANCE is the value a Kotlin function returning Unit must hand back.
        return Unit.INSTANCE;
    }
}
