package app.camera.render;

import android.util.Size;

import g.h.b.b.u.v;

import java.util.Comparator;

/**
 * Orders Size objects by area, width times height. Both elements must be Size objects, or the cast
 * throws ClassCastException.
 */
public final class AreaComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T first, T second) {
        Size size = (Size) first;
        i.q.c.h_2.a(size, "it");
        int height = size.getHeight();
        Integer area = size.getWidth() * height;
        Size otherSize = (Size) second;
        i.q.c.h_2.a(otherSize, "it");
        int otherHeight = otherSize.getHeight();
        return v.a(area, Integer.valueOf(otherSize.getWidth() * otherHeight));
    }

}
