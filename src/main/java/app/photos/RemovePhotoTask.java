package app.photos;

import g.h.b.b.u.v;

import java.io.File;
import java.util.ArrayList;

public final class RemovePhotoTask implements Runnable {
    public final PhotosViewModel.PhotosObserver owner;
    public final String fileName;

    public RemovePhotoTask(PhotosViewModel.PhotosObserver observer, String fileName) {
        this.owner = observer;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        PhotosViewModel photosViewModel = this.owner.viewModel;
        Iterable photoList = PhotosViewModel.getPhotoList(photosViewModel);
        // Stays null when there is no list, so a null list is written back as null.
        ArrayList arrayList = null;
        if (photoList != null) {
            File file = new File(this.owner.viewModel.photosDir, this.fileName);
            ArrayList remaining = new ArrayList(v.a(photoList, 10));
            int found = 0;
            // Drop only the first entry matching the removed file.
            for (Object photo : photoList) {
                // Matching compares against a File built from photosDir and the name, so entries
                // built from another path form will not match.
                if ((found == 0) && i.q.c.h_2.a(photo, file)) {
                    found = 1;
                } else {
                    remaining.add(photo);
                }
            }
            arrayList = remaining;
        }
        PhotosViewModel.setPhotoList(photosViewModel, arrayList);
    }
}
