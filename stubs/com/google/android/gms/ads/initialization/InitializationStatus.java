// Stand-in for AdMob's initialization status (Google Mobile Ads SDK), which no registry serves here;
// its callers only receive it.
package com.google.android.gms.ads.initialization;

/**
 * Declares no methods, where the SDK's status offers getAdapterStatusMap.
 */
public interface InitializationStatus {
}
