package app.photos;

import d.a.c0;

import g.h.b.b.u.v;

import i.q.b.p;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@i.o.j.a.e_2(c = "com.cyroza.nightcam.viewmodel.PhotosViewModel$PhotosObserver$scanPhotos$2", f = "PhotosViewModel.kt", l = {}, m = "invokeSuspend")
public final class ScanPhotosCoroutine extends i.o.j.a.h_2 implements p {
    public c0 scope;
    public final File dir;

    public ScanPhotosCoroutine(File file, i.o.d_2 continuation) {
        super(2, continuation);
        this.dir = file;
    }

    @Override
    public final i.o.d_2<i.l> a(Object obj, i.o.d_2<?> completion) {
        if (completion != null) {
            ScanPhotosCoroutine scanPhotosCoroutine = new ScanPhotosCoroutine(this.dir, completion);
            // The new instance carries the scope, and this one is left as it was.
            scanPhotosCoroutine.scope = (c0) obj;
            return (i.o.d_2<i.l>) (i.o.d_2) scanPhotosCoroutine;
        }
        i.q.c.h_2.a("completion");
        throw null;
    }

    @Override
    public final Object b(Object obj, Object continuation) {
        // Each call runs on a fresh instance built by a, not on this one.
        return ((ScanPhotosCoroutine) (Object) a(obj, (i.o.d_2) continuation)).d(i.l.a);
    }

    // Lists the media files of the folder, sorted, as a mutable list.
    @Override
    public final Object d(Object obj) {
        List list;
        i.o.i.a suspended = i.o.i.a.COROUTINE_SUSPENDED;
        v.d(obj);
        PhotosViewModel.PhotoFileUtils photoFileUtils = PhotosViewModel.fileUtils;
        File[] listFiles = this.dir.listFiles(MediaFileFilter.INSTANCE);
        // A null listing, for example for a missing or unreadable folder, or a null sorted result
        // gives an empty ArrayList; otherwise the sorted list goes through i.n.b.a.
        return (listFiles == null || (list = v.b(listFiles, new FileTimeComparator())) == null) ? new ArrayList() : i.n.b.a((Collection) list);
    }
}
