/*
 * Centers its first child and sizes itself around that child's on-screen footprint, allowing for
 * rotation. When the child is turned by 90 or 270 degrees, measurement swaps the width and height
 * specs and the child's measured sides. Other children are never measured or laid out.
 */
package com.cyroza.nightcam.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class RotationLayout extends ViewGroup {
    public RotationLayout(Context context) {
        this(context,  null, 0);
    }

    public RotationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        View view = getView();
        if (view != null) {
            // Coordinates are relative to this layout, so only the box size matters: a 100-wide
            // box with a 60-wide child gives x = 20. Views rotate about their center by default,
            // so centering the unrotated child also keeps the turned one centered.
            int x = ((r - l) - view.getMeasuredWidth()) / 2;
            int y = ((b - t) - view.getMeasuredHeight()) / 2;
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthHint, int heightHint) {
        View view = getView();
        if (view == null) {
            // With no child, the default ViewGroup measurement applies.
            super.onMeasure(widthHint, heightHint);
            return;
        }
        // A child shown turned by a quarter is measured with swapped specs.
        if (Math.abs((int) view.getRotation()) % 180 == 90) {
            measureChild(view, heightHint, widthHint);
        } else {
            measureChild(view, widthHint, heightHint);
        }
        int w, h;
        if (Math.abs((int) view.getRotation()) % 180 != 90) {
            w = resolveSize(view.getMeasuredWidth(), widthHint);
            h = view.getMeasuredHeight();
        } else {
            w = resolveSize(view.getMeasuredHeight(), widthHint);
            h = view.getMeasuredWidth();
        }
        h = resolveSize(h, heightHint);
        setMeasuredDimension(w, h);
    }

    private View getView() {
        if (getChildCount() > 0) {
            return getChildAt(0);
        } else {
            return null;
        }
    }
}
