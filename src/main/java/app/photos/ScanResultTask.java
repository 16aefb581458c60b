package app.photos;

public final class ScanResultTask implements Runnable {
    public final PhotosViewModel.PhotosObserver owner;

    public ScanResultTask(PhotosViewModel.PhotosObserver observer) {
        this.owner = observer;
    }

    @Override
    public final void run() {
        // This replaces the owner's whole photo list with i.n.d_2.e.
        PhotosViewModel.setPhotoList(this.owner.viewModel, i.n.d_2.e);
    }
}
