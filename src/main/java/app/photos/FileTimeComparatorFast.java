/*
 * Gives the same ordering as FileTimeComparator by comparing the second file's stripUnderscore key
 * to the first file's key. Only the cast to File is checked, so non-File elements throw
 * ClassCastException.
 */
package app.photos;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders files by descending key, without null checks.
public final class FileTimeComparatorFast<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        String secondKey = PhotosViewModel.PhotoFileUtils.stripUnderscore((File) second);
        return ComparisonsKt.compareValues(secondKey, PhotosViewModel.PhotoFileUtils.stripUnderscore((File) first));
    }
}
