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
        PhotosViewModel.PhotoFileUtils photoFileUtils = PhotosViewModel.PhotoFileUtils;
        Intrinsics.checkNotNullExpressionValue((Object) secondFile, "file");
        String secondKey = photoFileUtils.stripUnderscore(secondFile);
        File firstFile = (File) first;
        PhotosViewModel.PhotoFileUtils otherFileUtils = PhotosViewModel.PhotoFileUtils;
        Intrinsics.checkNotNullExpressionValue((Object) firstFile, "file");
        // The arguments are passed second before first, which gives descending order of the
        // stripped names.
        return ComparisonsKt.compareValues((Comparable) secondKey, (Comparable) otherFileUtils.stripUnderscore(firstFile));
    }
}
