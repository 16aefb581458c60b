/*
 * Runnable that rebuilds the owner view model's photo list without the first File equal to
 * photosDir joined with fileName, then stores the copy through setPhotoList. A null list is stored
 * back as null.
 */
package app.photos;

import java.io.File;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RemovePhotoTask implements Runnable {
    public final PhotosViewModel.PhotosObserver owner;
    public final String fileName;

    public RemovePhotoTask(PhotosViewModel.PhotosObserver observer, String fileName) {
        this.owner = observer;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        PhotosViewModel viewModel = this.owner.viewModel;
        Iterable photoList = viewModel.getPhotoList();
        ArrayList updatedList = null;
        if (photoList != null) {
            File file = new File(this.owner.viewModel.photosDir, this.fileName);
            // The initial capacity is the list's size when it is a Collection and 10 otherwise,
            // since at most one element is dropped.
            ArrayList remaining = new ArrayList(CollectionsKt.collectionSizeOrDefault(photoList, 10));
            int found = 0;
            // Drop only the first entry matching the removed file.
            for (Object photo : photoList) {
                // File equality compares path names, so removing a from [a, b, a] gives [b, a],
                // and with no match the copy keeps every element.
                if ((found == 0) && Intrinsics.areEqual(photo, file)) {
                    found = 1;
                } else {
                    remaining.add(photo);
                }
            }
            updatedList = remaining;
        }
        viewModel.setPhotoList(updatedList);
    }
}
