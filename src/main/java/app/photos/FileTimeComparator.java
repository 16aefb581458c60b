package app.photos;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

// Orders files by descending key.
public final class FileTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        File file = (File) second;
        PhotosViewModel.PhotoFileUtils photoFileUtils = PhotosViewModel.PhotoFileUtils;
        Intrinsics.checkNotNullExpressionValue((Object) file, "file");
        String stripUnderscore = photoFileUtils.stripUnderscore(file);
        File otherFile = (File) first;
        PhotosViewModel.PhotoFileUtils otherFileUtils = PhotosViewModel.PhotoFileUtils;
        Intrinsics.checkNotNullExpressionValue((Object) otherFile, "file");
        // The arguments are passed second before first, which gives descending order of the
        // stripped names.
        return ComparisonsKt.compareValues((Comparable) stripUnderscore, (Comparable) otherFileUtils.stripUnderscore(otherFile));
    }
}
