/*
 * Builds a list of the camera's auto-exposure target FPS ranges, one per upper bound in ascending
 * order, and picks an initial index among them. For each upper bound only the range with the
 * lowest lower bound is kept; the selected index is the last range whose upper bound is 15 or
 * less, else 0.
 */
package app.camera.render;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;
import android.util.Range;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class FpsRangeSelector {

    public final ArrayList<Range<Integer>> ranges;

    public int selectedIndex;

    public long lastChangeTime;

    public FpsRangeSelector(CameraCharacteristics characteristics) {
        if (characteristics != null) {
            ArrayList<Range<Integer>> rangeList = null;
            lastChangeTime = System.currentTimeMillis();
            Range[] availableRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (availableRanges != null) {
                TreeMap sortedRanges = new TreeMap<Integer, Range<Integer>>();
                for (Range range : availableRanges) {
                    Log.d("FPSRange", "FPS range available: " + range);
                    Intrinsics.checkNotNullExpressionValue(range, "range");
                    Range storedRange = (Range) sortedRanges.get(range.getUpper());
                    // Replaces the stored range only when the new one has a smaller lower bound;
                    // on a tie the first one seen stays.
                    if (storedRange == null || Intrinsics.compare(((Number) storedRange.getLower()).intValue(),
                            ((Number) range.getLower()).intValue()) > 0) {
                        Comparable upper = range.getUpper();
                        Intrinsics.checkNotNullExpressionValue(upper, "range.upper");
                        sortedRanges.put(upper, range);
                    }
                }
                ArrayList selectedRangeList = new ArrayList();
                for (Map.Entry entry: (Set<Map.Entry>) sortedRanges.entrySet()) {
                    // Example: [15,15], [7,15], [15,30] and [30,30] keep [7,15] and [15,30]; only
                    // [7,15] has an upper bound of at most 15, so selectedIndex is 0.
                    if (Intrinsics.compare(((Number) ((Range) entry.getValue()).getUpper()).intValue(), 15) <= 0) {
                        selectedIndex = selectedRangeList.size();
                    }

                    selectedRangeList.add(entry.getValue());
                    Log.d("FPSRange", "FPS Range selected: " + entry.getValue());
                }
                rangeList = selectedRangeList;
                Log.d("FPSRange", "FPS Range initial: " + CollectionsKt.getOrNull(selectedRangeList, selectedIndex));
            }
            // ranges stays null when the characteristic is missing.
            ranges = rangeList;
            return;
        }
        Intrinsics.checkNotNullParameter(characteristics, "characteristics");
        throw null;
    }

    /**
     * Returns null when ranges is null or selectedIndex is outside the list, as with an empty
     * range array.
     */
    public final Range<Integer> getSelectedRange() {
        ArrayList<Range<Integer>> ranges = this.ranges;
        return ranges != null ? CollectionsKt.getOrNull(ranges, selectedIndex) : null;
    }

}
