package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import g.d.a.k;
import g.d.a.p.m;

import java.io.File;

public class AppRequestManager extends k {
    // Options that are not AppRequestOptions are wrapped before they are applied.
    @Override
    public void a(g.d.a.s.e_2 options) {
        if (!(options instanceof AppRequestOptions)) {
            options = new AppRequestOptions().a(options);
        }
        super.a(options);
    }

    @Override
    public g.d.a.j a(Class cls) {
        // Every builder from this manager is an AppRequestBuilder, which is what the casts in b(),
        // c() and a(File) need.
        return new AppRequestBuilder(this.e, this, cls, this.f_4);
    }

    @Override
    public g.d.a.j b() {
        // Bitmap builder with k.p applied on top.
        return (AppRequestBuilder) a(Bitmap.class).a_5(k.p);
    }

    @Override
    public g.d.a.j c() {
        return (AppRequestBuilder) super.c();
    }

    /**
     * File loads start from the builder returned by c().
     */
    public AppRequestBuilder<Drawable> a(File file) {
        return (AppRequestBuilder) c().a(file);
    }

    public AppRequestManager(g.d.a.c glide, g.d.a.p.h_2 lifecycle, m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
