// Stand-in for a helper of the Play Billing client library (com.android.billingclient), which no
// registry serves; kept under the shortened name its callers in app.billing and BillingViewModel use.
// Log lines, and reading the answers of the billing service and of the purchases-updated broadcast.
package g.b.a.b;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.billing.t;
import app.billing.v;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class a {

    // Info log line.
    public static void a(String tag, String message) {
        Log.i(tag, message);
    }

    // Warning log line.
    public static void b(String tag, String message) {
        Log.w(tag, message);
    }

    // The response code of an answer (0 when it has none).
    public static int b(Bundle bundle, String tag) {
        // A missing bundle gives 6, as in the billing library, but the code is read under code
        // where the library reads RESPONSE_CODE, and the tag is ignored.
        return bundle == null ? 6 : bundle.getInt("code");
    }

    // The message of an answer, or "".
    public static String a(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("message", "");
    }

    // The result carried by the purchases-updated broadcast.
    public static t a(Intent intent, String tag) {
        t.b builder = t.a();
        builder.a = b(intent.getExtras(), tag);
        builder.b = a(intent.getExtras(), tag);
        return builder.a();
    }

    // The purchases in an answer (a list of purchase JSON strings), or null if it has none.
    public static List<v> a(Bundle bundle) {
        // Reads one list under purchases, where the library pairs INAPP_PURCHASE_DATA_LIST with
        // INAPP_DATA_SIGNATURE_LIST.
        List<String> list = bundle == null ? null : bundle.getStringArrayList("purchases");
        if (list == null) {
            return null;
        }
        List<v> purchases = new ArrayList<>();
        for (String json : list) {
            try {
                purchases.add(new v(json));
            } catch (JSONException e) {
                b("BillingClient", "Skipped a purchase that is not JSON: " + json);
            }
        }
        return purchases;
    }

    // The extra values sent with an acknowledge request.
    public static Bundle a(app.billing.a params, String version) {
        Bundle extras = new Bundle();
        extras.putString("playBillingLibraryVersion", version);
        return extras;
    }
}
