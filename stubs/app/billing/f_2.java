// Stand-in for part of the Play Billing client library (com.android.billingclient), which no
// registry serves; written from its callers in app.billing and BillingViewModel.
package app.billing;

import android.os.Bundle;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// Queries the details of the given SKUs and posts the answer to listener g_4 on the main thread.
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
        l.a(a, new e_2(this, query()));
        return null;
    }

    private x.a query() {
        Bundle request = new Bundle();
        request.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(c));
        request.putString("playBillingLibraryVersion", a.b);
        Bundle answer;
        try {
            answer = a.h.getSkuDetails(3, a.e.getPackageName(), b, request);
        } catch (Exception ex) {
            g.b.a.b.a.b("BillingClient", "querySkuDetailsAsync got a remote exception: " + ex);
            return new x.a(u.m.a, u.m.b, null);
        }
        int code = g.b.a.b.a.b(answer, "BillingClient");
        ArrayList<String> list = answer == null ? null : answer.getStringArrayList("DETAILS_LIST");
        if (code != 0 || list == null) {
            return new x.a(code != 0 ? code : 6, g.b.a.b.a.a(answer, "BillingClient"), null);
        }
        List<x> details = new ArrayList<>();
        try {
            for (String json : list) {
                details.add(new x(json));
            }
        } catch (JSONException ex) {
            g.b.a.b.a.b("BillingClient", "Got a JSON exception trying to decode SkuDetails.");
            return new x.a(6, "Error trying to decode SkuDetails.", null);
        }
        return new x.a(0, "", details);
    }
}
