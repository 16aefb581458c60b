package app.glide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppIds;
import app.photos.PhotosViewModel;

import com.cyroza.nightcam.R;
import com.cyroza.nightcam.utils.SquareLayout;

import app.util.SizeScaler;

import g.d.a.o.p.c.l;

import java.io.File;
import java.util.List;

/**
 * Grid of files; getItemCount follows whatever list is in files, so the list is read again on
 * every bind.
 */
public final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ItemClickListener itemClickListener;
    public List<? extends File> files = i.n.d_2.e;

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        // Adapter that created this holder.
        final ImageAdapter adapter = ImageAdapter.this;

        public ImageViewHolder(View view) {
            super(view);
            // A null itemView throws instead of building a holder.
            if (view != null) {
                return;
            }
            i.q.c.h_2.a("itemView");
            throw null;
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate;
        if (viewGroup != null) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            i.q.c.h_2.a(inflate, "LayoutInflater.from(view…_image, viewGroup, false)");
            return new ImageViewHolder(inflate);
        }
        i.q.c.h_2.a("viewGroup");
        throw null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        if (viewHolder != null) {
            // The file is looked up through viewHolder.c(), not the position argument.
            File file = viewHolder.adapter.files.get(viewHolder.c());
            View view = viewHolder.itemView;
            i.q.c.h_2.a(view, "itemView");
            // The play icon shows only for files PhotosViewModel counts as video.
            ImageView playView = (ImageView) view.findViewById(AppIds.image_play);
            i.q.c.h_2.a(playView, "itemView.image_play");
            SizeScaler.setVisible(playView, PhotosViewModel.isVideo(file));
            View view2 = viewHolder.itemView;
            i.q.c.h_2.a(view2, "itemView");
            // The context's request manager must be an AppRequestManager, or this cast throws.
            g.d.a.s.a request = ((AppRequestManager) g.d.a.c.c(view2.getContext())).a(file);
            if (request == null) {
                throw null;
            }
            // Loads with l.c and a new i_2 before the target ImageView is set.
            g.d.a.j builder = (AppRequestBuilder) request.b(l.c, new g.d.a.o.p.c.i_2());
            View view3 = viewHolder.itemView;
            i.q.c.h_2.a(view3, "itemView");
            builder.a((ImageView) view3.findViewById(AppIds.image_view));
            // A new click listener is set on each bind, replacing the one from the last file shown
            // in this holder.
            View view4 = viewHolder.itemView;
            i.q.c.h_2.a(view4, "itemView");
            ((SquareLayout) view4.findViewById(AppIds.container)).setOnClickListener(new ImageClickListener(viewHolder));
        } else {
            i.q.c.h_2.a("viewHolder");
            throw null;
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
