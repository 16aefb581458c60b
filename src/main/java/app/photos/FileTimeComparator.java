/*
 * Comparator for File elements that compares the second file's
 * PhotosViewModel.PhotoFileUtils.stripUnderscore key to the first file's key, which reverses the
 * natural order. Non-File elements fail the cast, and null elements fail the Kotlin null check.
 */
package app.photos;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

// Orders files by descending key.
public final class FileTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        File secondFile = (File) second;
        Intrinsics.checkNotNullExpressionValue(secondFile, "file");
        String secondKey = PhotosViewModel.PhotoFileUtils.stripUnderscore(secondFile);
        File firstFile = (File) first;
        Intrinsics.checkNotNullExpressionValue(firstFile, "file");
        // Kotlin's compareValues ranks null below any value, so after the reversal files with a
        // null key sort last; for example, keys "a" and "b" put "b" first.
        return ComparisonsKt.compareValues(secondKey, PhotosViewModel.PhotoFileUtils.stripUnderscore(firstFile));
    }
}
