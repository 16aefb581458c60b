package app.photos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

// The scan that PhotosViewModel runs on the IO dispatcher.
public final class ScanPhotosCoroutine implements Callable<List<File>> {
    public final File dir;

    public ScanPhotosCoroutine(File dir) {
        this.dir = dir;
    }

    // Lists the media files of the folder, sorted, as a mutable list.
    @Override
    public final List<File> call() {
        List<File> list;
        File[] listFiles = this.dir.listFiles(MediaFileFilter.INSTANCE);
        // A null listing, for example for a missing or unreadable folder, or a null sorted result
        // gives an empty ArrayList; otherwise the sorted list is copied into a mutable list.
        return (listFiles == null || (list = ArraysKt.sortedWith(listFiles, new FileTimeComparator<File>())) == null) ? new ArrayList<File>() : CollectionsKt.toMutableList(list);
    }
}
