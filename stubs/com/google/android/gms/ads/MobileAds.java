// Stand-in for AdMob (com.google.android.gms.ads, Google Mobile Ads SDK), which no registry serves
// here: initialization only logs and reports itself complete.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The listener runs before initialize returns, with a status that lists no adapters, where the SDK
 * reports completion later with per-adapter states.
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "initialize");
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() { });
        }
    }
}
