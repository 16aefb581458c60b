// Stand-in for part of the Play Billing client library (com.android.billingclient), which no
// registry serves; written from its callers in app.billing and BillingViewModel.
package app.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// Queries the owned purchases of one SKU type from the billing service, page by page.
public class p implements Callable<v.a> {
    public final l a;
    public final String b;

    public p(l client, String skuType) {
        this.a = client;
        this.b = skuType;
    }

    @Override
    public v.a call() {
        List<v> purchases = new ArrayList<>();
        String continuationToken = null;
        do {
            Bundle owned;
            try {
                owned = a.h.getPurchases(3, a.e.getPackageName(), b, continuationToken);
            } catch (Exception ex) {
                g.b.a.b.a.b("BillingClient", "Got exception trying to get purchases: " + ex);
                return new v.a(u.m, null);
            }
            int code = g.b.a.b.a.b(owned, "BillingClient");
            if (code != 0) {
                return new v.a(u.a(code, g.b.a.b.a.a(owned, "BillingClient")), null);
            }
            List<v> page = g.b.a.b.a.a(owned);
            if (page == null) {
                return new v.a(u.i, null);
            }
            purchases.addAll(page);
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null && !continuationToken.isEmpty());
        return new v.a(u.l, purchases);
    }
}
