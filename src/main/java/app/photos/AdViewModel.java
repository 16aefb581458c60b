package app.photos;

import android.app.Application;
import android.os.RemoteException;

import f.o.r;

import g.h.b.a.f.a.mb2;

public final class AdViewModel extends f.o.a {
    public g.h.b.a.a.i_2 interstitialAd;
    public final r<Boolean> isLoaded;
    public int adCounter;
    public Runnable onCloseAction;

    public AdViewModel(Application application) {
        super(application);
        this.isLoaded = new r<>();
        if (application != null) {
        } else {
            i.q.c.h_2.a("application");
            throw null;
        }
    }

    public final boolean isAdReady() {
        // Ready only when the loaded flag is exactly TRUE and an ad object exists; a null flag
        // counts as not ready.
        return i.q.c.h_2.a((Boolean) this.isLoaded.a(), Boolean.TRUE) && this.interstitialAd != null;
    }

    // Requests a new interstitial ad when none is loaded or loading.
    public final void showAd() {
        // Nothing is requested unless isAdReady passes.
        if (isAdReady()) {
            g.h.b.a.a.i_2 ad = this.interstitialAd;
            if (ad == null) {
                i.q.c.h_2.b("mInterstitialAd");
                throw null;
            }
            mb2 delegate = ad.a;
            if (delegate == null) {
                throw null;
            }
            // Stays false when the delegate has no inner object or the remote call fails, so both
            // cases can lead to a new load request.
            boolean loaded = false;
            try {
                if (delegate.e != null) {
                    loaded = delegate.e.x();
                }
            } catch (RemoteException e) {
                // A remote failure is logged, not thrown, and loaded then stays false.
                g.d.a.u.j.e("#008 Must be called on the main UI thread.", e);
            }
            if (!loaded) {
                g.h.b.a.a.i_2 currentAd = this.interstitialAd;
                if (currentAd == null) {
                    i.q.c.h_2.b("mInterstitialAd");
                    throw null;
                }
                if (!currentAd.a()) {
                    g.h.b.a.a.i_2 adToLoad = this.interstitialAd;
                    if (adToLoad != null) {
                        adToLoad.a(new g.h.b.a.a.d_2.a().a());
                    } else {
                        i.q.c.h_2.b("mInterstitialAd");
                        throw null;
                    }
                }
            }
        }
    }
}
