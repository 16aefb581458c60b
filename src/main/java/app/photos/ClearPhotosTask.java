/*
 * Runnable that empties the photo list, reaching the view model through the observer it was built
 * with.
 */
package app.photos;

import kotlin.collections.CollectionsKt;

public final class ClearPhotosTask implements Runnable {
    public final PhotosViewModel.PhotosObserver owner;

    public ClearPhotosTask(PhotosViewModel.PhotosObserver observer) {
        this.owner = observer;
    }

    @Override
    public final void run() {
        // This replaces the owner's whole photo list with an empty list.
        this.owner.viewModel.setPhotoList(CollectionsKt.emptyList());
    }
}
