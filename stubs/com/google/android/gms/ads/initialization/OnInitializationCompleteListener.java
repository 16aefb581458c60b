// Stand-in for AdMob's initialization listener (Google Mobile Ads SDK), which no registry serves here.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
