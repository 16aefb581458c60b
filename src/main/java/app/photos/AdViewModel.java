/*
 * Holds an interstitial ad, a LiveData ads-enabled flag and the action that CloseAction runs once
 * an ad closes. showAd depends on isAdReady, so it does nothing when ads are disabled, when the
 * flag is unset or when there is no ad object. Otherwise it can only start loading an ad and never
 * displays one.
 */
package app.photos;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import kotlin.jvm.internal.Intrinsics;

public final class AdViewModel extends AndroidViewModel {
    public InterstitialAd mInterstitialAd;
    public final MutableLiveData<Boolean> adsEnabledLiveData;
    public int attempts;
    /**
     * Must be set before an ad closes, because CloseAction throws an uninitialized-property
     * exception when it finds this null.
     */
    public Runnable onCloseAction;

    public AdViewModel(Application application) {
        super(application);
        this.adsEnabledLiveData = new MutableLiveData<>();
        // A null application is rejected with Kotlin's null-parameter exception, but only after
        // the super constructor has already run.
        if (application != null) {
        } else {
            Intrinsics.checkNotNullParameter(application, "application");
            throw null;
        }
    }

    public final boolean isAdReady() {
        // Ready only when the ads-enabled flag is exactly TRUE and an ad object exists; a null flag
        // counts as not ready.
        return Intrinsics.areEqual((Boolean) this.adsEnabledLiveData.getValue(), Boolean.TRUE) && this.mInterstitialAd != null;
    }

    // Requests a new interstitial ad when none is loaded or loading.
    public final void showAd() {
        if (isAdReady()) {
            InterstitialAd ad = this.mInterstitialAd;
            // isAdReady has already checked that the field is non-null, so these throwing branches
            // only guard the repeated reads of the field.
            if (ad == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
                throw null;
            }
            if (!ad.isLoading()) {
                InterstitialAd currentAd = this.mInterstitialAd;
                if (currentAd == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
                    throw null;
                }
                if (!currentAd.isLoaded()) {
                    InterstitialAd adToLoad = this.mInterstitialAd;
                    if (adToLoad != null) {
                        adToLoad.loadAd(new AdRequest.Builder().build());
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
                        throw null;
                    }
                }
            }
        }
    }
}
