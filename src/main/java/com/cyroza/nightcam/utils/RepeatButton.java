/*
 * Turns a button into an auto-repeat control. A press clicks once at once, waits 300 ms, then
 * clicks every 200 ms until the finger lifts or the gesture is cancelled. Every constructor
 * installs the touch listener, and the runnable keeps itself going by reposting on the view's
 * queue.
 */
package com.cyroza.nightcam.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import kotlin.jvm.internal.Intrinsics;

public final class RepeatButton extends Button {

    public RepeatButton(Context context) {
        super(context);
        setupTouchListener();
    }

    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    public RepeatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTouchListener();
    }

    public final long initialDelay = 300;
    public final long repeatInterval = 200;

    public final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            performClick();
            // Reposting this same runnable continues the loop; only removeCallbacks in the touch
            // listener ends it.
            postDelayed(this, repeatInterval);
        }
    };

    // Clicks on press and keeps clicking while the button is held down.
    public final void setupTouchListener() {
        setOnTouchListener((v, event) -> {
            Intrinsics.checkNotNullExpressionValue(event, "event");
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clearing first stops an earlier loop before a new one is scheduled, so two
                    // loops never run side by side.
                    removeCallbacks(repeatRunnable);
                    performClick();
                    postDelayed(repeatRunnable, initialDelay);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    removeCallbacks(repeatRunnable);
                    break;
            }
            // Consuming every event skips Button's own touch handling, so clicks come only from
            // the performClick calls made here.
            return true;
        });
    }
}
