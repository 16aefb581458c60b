/*
 * Picks the largest camera output size that fits within both the screen and 1920x1080, comparing
 * sizes through SmartSize's longSide and shortSide fields. chooseSize gathers the output sizes for
 * a class or format, sorts them by area in descending order and returns the first that fits.
 */
package app.camera.render;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin._Assertions;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PreviewSizeChooser {

    /**
     * The cap used whenever the screen is not smaller than it on both sides.
     */
    public static final SmartSize defaultSize = new SmartSize(new Size(1920, 1080));

    public static Size chooseSize(SmartSize screenSize, CameraCharacteristics characteristics,
                                  Class targetClass, Integer format, int defaultsMask) {
        // bit 8 set: format was not passed and defaults to null
        if ((defaultsMask & 8) != 0) {
            format = null;
        }
        if (screenSize == null) {
            Intrinsics.checkNotNullParameter(screenSize, "screenSize");
            throw null;
        }
        if (characteristics == null) {
            Intrinsics.checkNotNullParameter(characteristics, "characteristics");
            throw null;
        }
        if (targetClass == null) {
            Intrinsics.checkNotNullParameter(targetClass, "targetClass");
            throw null;
        }
        // The screen becomes the cap only when both its sides are strictly below the default's; a
        // screen with long side 2400 and short side 1080 is capped at the default.
        SmartSize maxSize = screenSize.longSide < defaultSize.longSide && screenSize.shortSide < defaultSize.shortSide ? screenSize : defaultSize;
        Object mapValue = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (mapValue == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkNotNullExpressionValue(mapValue, "characteristics.get(\n   …REAM_CONFIGURATION_MAP)!!");
        StreamConfigurationMap map = (StreamConfigurationMap) mapValue;
        if (format == null) {
            boolean supported = StreamConfigurationMap.isOutputSupportedFor(targetClass);
            // These checks throw only when _Assertions.ENABLED is true; otherwise an unsupported output still goes
            // on to getOutputSizes.
            if (_Assertions.ENABLED && !supported) {
                throw new AssertionError("Assertion failed");
            }
        } else {
            boolean supported = map.isOutputSupportedFor(format.intValue());
            if (_Assertions.ENABLED && !supported) {
                throw new AssertionError("Assertion failed");
            }
        }
        // A given format selects sizes by format code; otherwise sizes come from the target class.
        Size[] allSizes = format == null ? map.getOutputSizes(targetClass) : map.getOutputSizes(format.intValue());
        Intrinsics.checkNotNullExpressionValue(allSizes, "allSizes");
        Iterable sorted = ArraysKt.sortedWith(allSizes, new AreaComparator());
        int capacity = CollectionsKt.collectionSizeOrDefault(sorted, 10);
        List<SmartSize> smartSizes = new ArrayList<>(capacity);
        for (Size size : (Iterable<Size>) sorted) {
            Intrinsics.checkNotNullExpressionValue(size, "it");
            smartSizes.add(new SmartSize(size));
        }
        List<SmartSize> descending;
        // Lists of zero or one size are already in order; longer ones are reversed so the largest
        // area comes first.
        if (smartSizes.size() <= 1) {
            descending = CollectionsKt.toList(smartSizes);
        } else {
            descending = CollectionsKt.toMutableList(smartSizes);
            Collections.reverse(descending);
        }
        for (SmartSize smartSize : descending) {
            // Both fields must be at or below the cap's, so the first descending size that fits
            // wins, even if a smaller one matches the screen's aspect better.
            if (smartSize.longSide <= maxSize.longSide && smartSize.shortSide <= maxSize.shortSide) {
                return smartSize.size;
            }
        }
        // Thrown when no output size fits the cap, including when there are none.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }
}
