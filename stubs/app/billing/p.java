// Stand-in for part of the Play Billing client library (com.android.billingclient), which no
// registry serves; written from its callers in app.billing and BillingViewModel.
package app.billing;

import android.os.RemoteException;

import java.util.concurrent.Callable;

// Asks the billing service for the owned purchases of one SKU type.
public class p implements Callable<v.a> {
    public final l a;
    public final String b;

    public p(l client, String skuType) {
        this.a = client;
        this.b = skuType;
    }

    @Override
    public v.a call() throws RemoteException {
        // Reads one page only; the library follows continuation tokens.
        return new v.a(u.l, g.b.a.b.a.a(a.h.getPurchases(9, a.e.getPackageName(), b, null)));
    }
}
