// Stand-in for AdMob's InterstitialAd (Google Mobile Ads SDK), which no registry serves here. No ad
// service is rebuilt: a load completes on the main thread, and a loaded ad shows nothing and
// reports itself closed at once (through the main thread, as the SDK calls its listener).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The listener hears only the close after show, where the SDK also calls onAdLoaded or
 * onAdFailedToLoad once a load ends.
 */
public final class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "load " + adUnitId);
        loading = true;
        main.post(() -> {
            loading = false;
            loaded = true;
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("InterstitialAd", "show " + adUnitId);
        main.post(() -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        });
    }
}
