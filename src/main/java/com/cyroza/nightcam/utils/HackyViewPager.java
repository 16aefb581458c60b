/*
 * Extends ViewPager so that a failure inside its touch interception becomes a plain decision not
 * to intercept. The event is left to child views instead of the exception escaping touch dispatch.
 */
package com.cyroza.nightcam.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.internal.Intrinsics;

/**
 * A pager that ignores IllegalArgumentException and ArrayIndexOutOfBoundsException
 * thrown while intercepting touch events.
 */
public final class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    /**
     * Both arguments are checked only after the ViewPager constructor has run. A null context or
     * attrs ends in a NullPointerException from Intrinsics, so inflation must supply both.
     */
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (attrs == null) {
            Intrinsics.checkNotNullParameter(attrs, "attrs");
            throw null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            Intrinsics.checkNotNullParameter(ev, "ev");
            throw null;
        }
        try {
            // Any other exception type still propagates; only the two caught below are turned into
            // false.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ignored) {
            return false;
        } catch (ArrayIndexOutOfBoundsException ignored) {
            return false;
        }
    }
}
