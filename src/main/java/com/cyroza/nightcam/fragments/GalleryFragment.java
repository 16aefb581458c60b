/*
 * Shows the shared view model's list of photo and video files in a swipeable pager, opening at the
 * position passed in the arguments. onViewCreated wires up the list observer, the back handler
 * and, on newer systems, cutout insets. The inner adapter turns each file into a page, with its
 * image loaded by Glide and a play mark for videos. The pager gets its adapter only when the first
 * list arrives, and every later list rebuilds all pages.
 */
package com.cyroza.nightcam.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.PagerAdapter;

import app.glide.CutoutInsetsListener;
import app.glide.CutoutPaddingApplier;
import app.navigation.GalleryFragmentArgs;
import app.navigation.GalleryReloadRunnable;
import app.navigation.MediaOpenClickListener;
import app.photos.PhotosViewModel;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.cyroza.nightcam.R;
import com.cyroza.nightcam.utils.HackyViewPager;
import com.farshidabz.vita.VitaKt;
import com.farshidabz.vita.VitaOwner;

import java.io.File;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Pages through the saved photos and videos, starting at the argument image_position.
 */
public final class GalleryFragment extends Fragment {
    /**
     * Null until onViewCreated runs; getViewModel returns whatever is set at the time.
     */
    private PhotosViewModel photos;

    public static PhotosViewModel getViewModel(GalleryFragment fragment) {
        return fragment.photos;
    }

    /**
     * Back from the intro pops the gallery; as the start destination (opened from the camera)
     * there is nothing to go up to, so the activity closes.
     */
    public static void goBack(GalleryFragment fragment) {
        // navigateUp returns false when the back stack has nothing above this destination.
        if (!NavHostFragment.findNavController(fragment).navigateUp()) {
            fragment.requireActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here, because the fragment machinery adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // the list is shared with the intro screen through the same Vita scope
        photos = VitaKt.getVita().with(new VitaOwner.Multiple(this)).getViewModel(PhotosViewModel.class);
        // Read once per view, so later list updates keep the current page instead of returning to
        // this position.
        int position = GalleryFragmentArgs.fromBundle(requireArguments()).getImagePosition();
        HackyViewPager pager = view.findViewById(R.id.view_pager);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        // Tied to the view's lifecycle, so the observer is removed when the view is destroyed. A
        // recreated view registers a new observer with a new adapter.
        photos.getPhotosData().observe(getViewLifecycleOwner(), files -> {
            adapter.files = files;
            // The adapter is set with the first list, so that the pager can open at the position.
            if (pager.getAdapter() == null) {
                pager.setAdapter(adapter);
                pager.setCurrentItem(position, false);
            } else {
                adapter.notifyDataSetChanged();
            }
        });
        // Also registered against the view's lifecycle, so the callback is dropped with the view
        // and stays enabled until then.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new BackCallback());
        // Keeps the pages clear of a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Insets are handled only on API 28 and up, where display cutouts are reported.
            view.setOnApplyWindowInsetsListener(new CutoutInsetsListener(new CutoutPaddingApplier(view)));
        }
    }

    public final class BackCallback extends OnBackPressedCallback {
        // Fragment that registered this callback.
        public final GalleryFragment fragment = GalleryFragment.this;

        BackCallback() {
            // Enabled from the start, so every back press while the view lives comes here instead
            // of going to the default handling.
            super(true);
        }

        @Override
        public void handleOnBackPressed() {
            // Hands the work to the view's message queue instead of doing it during back dispatch.
            requireView().post(new GalleryReloadRunnable(this));
        }
    }

    public final class PhotoPagerAdapter extends PagerAdapter {
        // Fragment that shows this adapter's pages.
        public final GalleryFragment fragment = GalleryFragment.this;
        /**
         * Starts empty, so getCount is 0 and no page is built before the first list arrives.
         */
        List<? extends File> files = CollectionsKt.emptyList();

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key, because instantiateItem returns the very view it
            // adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            File file = files.get(position);
            // Inflated unattached so the page can be filled in before it is added below.
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_gallery_page, container, false);
            AppUtils.setVisible(page.findViewById(R.id.image_play), PhotosViewModel.isVideo(file));
            // Glide.with(fragment) ties the load to the fragment's lifecycle, so requests stop
            // with the fragment.
            Glide.with(fragment).load(file).into((ImageView) page.findViewById(R.id.image_view));
            page.setOnClickListener(new MediaOpenClickListener(file, this, container));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // Every page is rebuilt when the list changes, so a removed file leaves no stale page.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
