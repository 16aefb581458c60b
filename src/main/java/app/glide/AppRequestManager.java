package app.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppRequestManager extends RequestManager {
    // Options that are not AppRequestOptions are wrapped before they are applied.
    @Override
    public void setRequestOptions(RequestOptions options) {
        if (!(options instanceof AppRequestOptions)) {
            options = new AppRequestOptions().apply(options);
        }
        super.setRequestOptions(options);
    }

    @Override
    public RequestBuilder as(Class cls) {
        // Every builder from this manager is an AppRequestBuilder, which is what the casts in
        // asBitmap(), asDrawable() and load(File) need.
        return new AppRequestBuilder(this.glide, this, cls, this.context);
    }

    @Override
    public RequestBuilder asBitmap() {
        // Bitmap builder (as(Bitmap.class)) with the bitmap decode options applied on top.
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public RequestBuilder asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    /**
     * File loads start from the builder returned by asDrawable().
     */
    @Override
    public AppRequestBuilder<Drawable> load(File file) {
        return (AppRequestBuilder) asDrawable().load(file);
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
