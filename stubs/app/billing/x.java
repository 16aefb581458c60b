// Stand-in for part of the Play Billing client library (com.android.billingclient), which no
// registry serves; written from its callers in app.billing and BillingViewModel.
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

// SKU details: its JSON, parsed (b).
public class x {
    public final JSONObject b;

    public x(String json) throws JSONException {
        this.b = new JSONObject(json);
    }

    // Result of a SKU details query: list a, response code b, debug message c.
    public static class a {
        public final List<x> a;
        public final int b;
        public final String c;

        public a(int code, String message, List<x> list) {
            this.a = list;
            this.b = code;
            this.c = message;
        }
    }
}
