// Stand-in for part of the Play Billing client library (com.android.billingclient), which no
// registry serves; written from its callers in app.billing and BillingViewModel.
package app.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// Asks the billing service for the details of the given SKUs and hands them to listener g_4 on the main thread.
public class f_2 implements Callable<Void> {
    public final l a;
    public final String b;
    public final List<String> c;
    public final y g_4;

    public f_2(l client, String skuType, List<String> skus, y listener) {
        this.a = client;
        this.b = skuType;
        this.c = skus;
        this.g_4 = listener;
    }

    @Override
    public Void call() {
        x.a result;
        try {
            Bundle request = new Bundle();
            // All SKUs go in one request here, where the library splits the list into batches of
            // 20.
            request.putStringArrayList("skus", new ArrayList<>(c));
            Bundle answer = a.h.getSkuDetails(9, a.e.getPackageName(), b, request);
            List<String> list = answer.getStringArrayList("details");
            List<x> details = null;
            if (list != null) {
                details = new ArrayList<>();
                for (String json : list) {
                    details.add(new x(json));
                }
            }
            result = new x.a(g.b.a.b.a.b(answer, "BillingClient"), g.b.a.b.a.a(answer, "BillingClient"), details);
        } catch (Exception ex) {
            g.b.a.b.a.b("BillingClient", "SKU details query failed: " + ex);
            result = new x.a(u.i.a, u.i.b, null);
        }
        l.a(a, new e_2(this, result));
        return null;
    }
}
