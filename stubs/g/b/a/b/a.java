// Stand-in for the Play Billing client library's helper (com.android.billingclient), which no
// registry serves; kept under the shortened name its callers in app.billing and BillingViewModel use.
// Log lines, and reading the service's and the store's answers (Bundles and the purchases Intent).
package g.b.a.b;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

    // The response code of an answer; a missing code means OK.
    public static int b(Bundle bundle, String tag) {
        if (bundle == null) {
            b(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            a(tag, "getResponseCodeFromBundle() got null response code, assuming OK");
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        b(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    // The debug message of an answer, or "".
    public static String a(Bundle bundle, String tag) {
        Object message = bundle == null ? null : bundle.get("DEBUG_MESSAGE");
        if (message instanceof String) {
            return (String) message;
        }
        if (message != null) {
            b(tag, "Unexpected type for debug message: " + message.getClass().getName());
        }
        return "";
    }

    // The result carried by the purchases-updated Intent.
    public static t a(Intent intent, String tag) {
        t.b builder = t.a();
        if (intent == null) {
            b("BillingHelper", "Got null intent!");
            builder.a = 6;
            builder.b = "An internal error occurred.";
        } else {
            builder.a = b(intent.getExtras(), tag);
            builder.b = a(intent.getExtras(), tag);
        }
        return builder.a();
    }

    // The purchases in an answer: the data and signature lists, else one purchase; null if none.
    public static List<v> a(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        List<String> dataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        List<v> purchases = new ArrayList<>();
        if (dataList == null || signatureList == null) {
            v purchase = c(bundle.getString("INAPP_PURCHASE_DATA"), bundle.getString("INAPP_DATA_SIGNATURE"));
            if (purchase == null) {
                b("BillingHelper", "Couldn't find single purchase data as well.");
                return null;
            }
            purchases.add(purchase);
        } else {
            for (int i = 0; i < dataList.size() && i < signatureList.size(); i++) {
                v purchase = c(dataList.get(i), signatureList.get(i));
                if (purchase != null) {
                    purchases.add(purchase);
                }
            }
        }
        return purchases;
    }

    private static v c(String data, String signature) {
        if (data == null || signature == null) {
            b("BillingHelper", "Received a bad purchase data.");
            return null;
        }
        try {
            return new v(data);
        } catch (JSONException e) {
            b("BillingHelper", "Got JSONException while parsing purchase data: " + e);
            return null;
        }
    }

    // The extra params of the acknowledge call.
    public static Bundle a(app.billing.a params, String version) {
        Bundle extraParams = new Bundle();
        extraParams.putString("playBillingLibraryVersion", version);
        if (!TextUtils.isEmpty(params.a)) {
            extraParams.putString("developerPayload", params.a);
        }
        return extraParams;
    }
}
