/*
 * Measures a RelativeLayout with one spec on both axes: the width spec in portrait, the height
 * spec in any other orientation. With an exact spec, both sides come out equal. The constructors
 * only add null checks after the RelativeLayout constructors run. A null context or attrs ends in
 * a NullPointerException from Intrinsics.
 */
package com.cyroza.nightcam.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

public final class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    public SquareLayout(Context context, AttributeSet attrs) {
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

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (attrs == null) {
            Intrinsics.checkNotNullParameter(attrs, "attrs");
            throw null;
        }
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21, and TargetApi only
     * silences lint, so this constructor must not be used on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Resources res = getResources();
        Intrinsics.checkNotNullExpressionValue(res, "resources");
        // Example: portrait with an exact 1080-pixel width spec gives 1080 by 1080. Landscape or
        // undefined orientation uses the height spec instead.
        int measureSpec = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? widthMeasureSpec : heightMeasureSpec;
        super.onMeasure(measureSpec, measureSpec);
    }
}
