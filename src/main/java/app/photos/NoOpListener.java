/*
 * Stateless singleton for the ads initialization callback; any caller can share INSTANCE because
 * the status it receives is ignored.
 */
package app.photos;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// Listener whose callback does nothing.
public final class NoOpListener implements OnInitializationCompleteListener {
    public static final NoOpListener INSTANCE = new NoOpListener();

    @Override
    public final void onInitializationComplete(InitializationStatus result) {
    }
}
