/*
 * View model that holds one VideoEncoder for its whole lifetime, so a recording survives view
 * recreation.
 */
package app.photos;

import com.cyroza.nightcam.video.VideoEncoder;

import androidx.lifecycle.ViewModel;

public final class EncoderViewModel extends ViewModel {
    /**
     * Each view model creates and owns its own encoder.
     */
    public final VideoEncoder encoder = new VideoEncoder();
}
