/*
 * Shows a list of files as thumbnail items in a RecyclerView. Binding an item loads its file
 * through the app's Glide request manager, center-cropped, and shows the play icon only when
 * PhotosViewModel.isVideo reports a video. It also wires the item's container to an
 * ImageClickListener, which reports the position to itemClickListener. The item count follows the
 * size of files.
 */
package app.glide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.photos.PhotosViewModel;

import com.cyroza.nightcam.R;
import com.cyroza.nightcam.utils.SquareLayout;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

public final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ItemClickListener itemClickListener;
    /**
     * Assigning a new list does not notify the RecyclerView. Callers have to notify the adapter
     * after replacing it.
     */
    public List<? extends File> files = CollectionsKt.emptyList();

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        // Adapter that created this holder.
        final ImageAdapter adapter = ImageAdapter.this;

        public ImageViewHolder(View view) {
            super(view);
            if (view != null) {
                return;
            }
            Intrinsics.checkNotNullParameter(view, "itemView");
            throw null;
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        if (viewGroup != null) {
            // attachToRoot is false because RecyclerView attaches the item view itself; the parent
            // only supplies layout params.
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(itemView, "LayoutInflater.from(view…_image, viewGroup, false)");
            return new ImageViewHolder(itemView);
        }
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        throw null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        if (viewHolder != null) {
            // The file is looked up through the holder's adapter position, not the position argument.
            File file = viewHolder.adapter.files.get(viewHolder.getAdapterPosition());
            View view = viewHolder.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            ImageView playView = view.findViewById(R.id.image_play);
            Intrinsics.checkNotNullExpressionValue(playView, "itemView.image_play");
            // Visibility is set on every bind because holders are reused, so a photo never keeps a
            // previous video's play icon.
            AppUtils.setVisible(playView, PhotosViewModel.isVideo(file));
            // The cast holds only when Glide.with returns an AppRequestManager. Its load(File)
            // starts from asDrawable() and returns an AppRequestBuilder.
            BaseRequestOptions<?> request = ((AppRequestManager) Glide.with(view.getContext())).load(file);
            if (request == null) {
                throw null;
            }
            // Loads center-cropped before the target ImageView is set.
            RequestBuilder<?> builder = (AppRequestBuilder) request.centerCrop();
            // into() replaces any earlier load on the same ImageView, so a reused item does not
            // end up showing the previous file.
            builder.into((ImageView) view.findViewById(R.id.image_view));
            ((SquareLayout) view.findViewById(R.id.container)).setOnClickListener(new ImageClickListener(viewHolder));
        } else {
            Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
            throw null;
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
