// Stand-in for part of the Play Billing client library (com.android.billingclient), which no
// registry serves; written from its callers in app.billing and BillingViewModel.
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

// A purchase: its JSON, parsed (c).
public class v {
    public final JSONObject c;

    public v(String json) throws JSONException {
        this.c = new JSONObject(json);
    }

    // Result of a purchases query; callers read only the list a.
    public static class a {
        public final List<v> a;

        public a(t result, List<v> list) {
            // The result is dropped here; the library's PurchasesResult keeps it.
            this.a = list;
        }
    }
}
