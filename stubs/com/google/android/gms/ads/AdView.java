// Stand-in for AdMob's banner AdView (Google Mobile Ads SDK), which no registry serves here: a plain
// view marked as an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * A TextView with fixed text whose loadAd only logs, where the SDK's banner is a ViewGroup that
 * fetches an ad.
 */
public final class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "load");
    }
}
