package app.glide;

import android.view.View;

public final class ImageClickListener implements View.OnClickListener {
    public final ImageAdapter.ImageViewHolder holder;

    @Override
    public final void onClick(View view) {
        // The adapter's listener and the holder's position are read at click time, so a listener set
        // after binding still gets clicks.
        ImageAdapter.ItemClickListener itemClickListener = this.holder.adapter.itemClickListener;
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this.holder.getAdapterPosition());
        }
    }

    public ImageClickListener(ImageAdapter.ImageViewHolder holder) {
        this.holder = holder;
    }
}
