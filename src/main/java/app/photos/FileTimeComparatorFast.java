package app.photos;

import g.h.b.b.u.v;

import java.io.File;
import java.util.Comparator;

// Orders files by descending key, without null checks.
public final class FileTimeComparatorFast<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // This uses the same swapped order as FileTimeComparator, so both sort files alike.
        String stripUnderscore = PhotosViewModel.PhotoFileUtils.stripUnderscore(PhotosViewModel.fileUtils, (File) second);
        return v.a((Comparable) stripUnderscore, (Comparable) PhotosViewModel.PhotoFileUtils.stripUnderscore(PhotosViewModel.fileUtils, (File) first));
    }
}
