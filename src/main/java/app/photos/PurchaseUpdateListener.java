/*
 * Implements y by copying each entry of a list into the billing view model's skuDetailsMap, keyed
 * by the productId string read from the entry's b field. Nothing is stored unless the result is
 * non-null with field a equal to 0 and the list is non-null.
 */
package app.photos;

import com.cyroza.nightcam.viewmodel.BillingViewModel;

import app.billing.t;
import app.billing.x;
import app.billing.y;

import java.util.List;
import java.util.Map;

public final class PurchaseUpdateListener implements y {
    public final BillingViewModel viewModel;

    public PurchaseUpdateListener(BillingViewModel billingViewModel) {
        this.viewModel = billingViewModel;
    }

    @Override
    public final void a(t billingResult, List<x> list) {
        if (billingResult != null && billingResult.a == 0) {
            if (list != null) {
                for (x purchase : list) {
                    Map<String, x> map = this.viewModel.skuDetailsMap;
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(purchase, "it");
                    String optString = purchase.b.optString("productId");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(optString, "it.sku");
                    // Map.put replaces an earlier entry with the same productId, so the last
                    // matching entry in the list wins.
                    map.put(optString, purchase);
                }
            }
        }
    }
}
