/*
 * Click handler that passes one media file to whatever activity handles ACTION_VIEW. It takes the
 * application from the fragment's view model to build a FileProvider content URI, and sets a MIME
 * type looked up from the file extension. It then grants read access and starts the intent from
 * the fragment.
 */
package app.navigation;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.lifecycle.AndroidViewModel;

import com.cyroza.nightcam.fragments.GalleryFragment;

import java.io.File;

import kotlin.io.FilesKt;

public final class MediaOpenClickListener implements View.OnClickListener {
    public final File mediaFile;
    public final GalleryFragment.PhotoPagerAdapter adapter;
    public final ViewGroup mediaContainer;

    public MediaOpenClickListener(File mediaFile, GalleryFragment.PhotoPagerAdapter adapter, ViewGroup mediaContainer) {
        this.mediaFile = mediaFile;
        this.adapter = adapter;
        this.mediaContainer = mediaContainer;
    }

    @Override
    public final void onClick(View view) {
        GalleryFragment fragment = adapter.fragment;
        AndroidViewModel viewModel = GalleryFragment.getViewModel(fragment);
        // Opens the media file in an external viewer through the FileProvider
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getMimeTypeFromExtension returns null for an unknown extension, which leaves the
        // intent's type unset.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilesKt.getExtension(mediaFile));
        intent.setDataAndType(FileProvider.getUriForFile(viewModel.getApplication(), "com.example.nightcam.provider", mediaFile), mimeType);
        // This flag lets the receiving activity read the content URI, which it could not open
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivity(intent);
    }
}
