// Stand-in for AdMob's AdListener (Google Mobile Ads SDK), which no registry serves here.
package com.google.android.gms.ads;

/**
 * Only onAdClosed is offered, where the SDK's listener also has onAdLoaded, onAdFailedToLoad and
 * onAdOpened.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
