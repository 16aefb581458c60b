/*
 * Orders camera Size objects by pixel area, width times height, so sorting puts the smallest area
 * first.
 */
package app.camera.render;

import android.util.Size;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AreaComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T first, T second) {
        Size size = (Size) first;
        Intrinsics.checkNotNullExpressionValue(size, "it");
        int height = size.getHeight();
        Integer area = size.getWidth() * height;
        Size otherSize = (Size) second;
        Intrinsics.checkNotNullExpressionValue(otherSize, "it");
        int otherHeight = otherSize.getHeight();
        // Both elements are cast to Size; for example 1280x720 (921600) sorts before 1920x1080
        // (2073600).
        return ComparisonsKt.compareValues(area, Integer.valueOf(otherSize.getWidth() * otherHeight));
    }

}
