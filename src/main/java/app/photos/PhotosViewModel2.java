package app.photos;

import app.camera.store.PhotoStore;

import f.o.z;

public final class PhotosViewModel2 extends z {
    /**
     * Each view model creates and owns its own store.
     */
    public final PhotoStore store = new PhotoStore();
}
