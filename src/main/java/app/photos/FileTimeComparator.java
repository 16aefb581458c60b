package app.photos;

import g.h.b.b.u.v;

import java.io.File;
import java.util.Comparator;

// Orders files by descending key.
public final class FileTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        File file = (File) second;
        PhotosViewModel.PhotoFileUtils photoFileUtils = PhotosViewModel.fileUtils;
        i.q.c.h_2.a((Object) file, "file");
        String stripUnderscore = PhotosViewModel.PhotoFileUtils.stripUnderscore(photoFileUtils, file);
        File otherFile = (File) first;
        PhotosViewModel.PhotoFileUtils otherFileUtils = PhotosViewModel.fileUtils;
        i.q.c.h_2.a((Object) otherFile, "file");
        // The arguments are passed second before first, which gives descending order of the
        // stripped names.
        return v.a((Comparable) stripUnderscore, (Comparable) PhotosViewModel.PhotoFileUtils.stripUnderscore(otherFileUtils, otherFile));
    }
}
