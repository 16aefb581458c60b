package app.photos;

import com.cyroza.nightcam.video.PhotoStore;

import androidx.lifecycle.ViewModel;

public final class PhotosViewModel2 extends ViewModel {
    /**
     * Each view model creates and owns its own store.
     */
    public final PhotoStore store = new PhotoStore();
}
