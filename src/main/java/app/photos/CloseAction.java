/*
 * AdListener tied to an AdViewModel; closing an ad has no effect beyond these two calls. A null
 * onCloseAction makes it throw an uninitialized-property exception naming "runOnClose", and showAd
 * has already run by then.
 */
package app.photos;

import com.google.android.gms.ads.AdListener;

import kotlin.jvm.internal.Intrinsics;

public final class CloseAction extends AdListener {
    public final AdViewModel viewModel;

    public CloseAction(AdViewModel viewModel) {
        this.viewModel = viewModel;
    }

    // Prepares the next ad, then runs the pending close action.
    @Override
    public void onAdClosed() {
        this.viewModel.showAd();
        Runnable runnable = this.viewModel.onCloseAction;
        if (runnable != null) {
            runnable.run();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("runOnClose");
            throw null;
        }
    }
}
