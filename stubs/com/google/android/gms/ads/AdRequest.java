// Stand-in for AdMob's AdRequest and its Builder (Google Mobile Ads SDK), which no registry serves here.
package com.google.android.gms.ads;

/**
 * Carries nothing, where the SDK's Builder also takes keywords and extras.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
