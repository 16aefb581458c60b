// Stand-in for the phone's store: the billing service of package com.android.vending that the
// billing client binds ("com.android.vending.billing.InAppBillingService.BIND"). The store is
// another program on the phone and is not rebuilt; this answers the calls the client makes.
// Billing is supported, each asked SKU has details, and it holds no purchase unless a test's own
// call adds one, so the app is unpaid. A buy intent opens the store's purchase screen, where
// nothing pays. Acknowledged tokens are kept.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreBillingService extends IInAppBillingService.Stub {
    // The store's purchase screen, started by a buy intent with the SKU under "sku".
    public static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

    // Purchase JSON strings that the store holds.
    public final List<String> purchases = new CopyOnWriteArrayList<>();
    // Tokens of the acknowledged purchases.
    public final List<String> acknowledged = new CopyOnWriteArrayList<>();
    private final Context context;

    public StoreBillingService(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("skus")) {
            // The details hold only productId and type, without the price and title that the store
            // also sends.
            details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type) + "}");
        }
        Bundle answer = new Bundle();
        answer.putStringArrayList("details", details);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
        Bundle answer = new Bundle();
        // type and token are ignored: every held purchase comes back in one page, whatever its
        // type.
        answer.putStringArrayList("purchases", new ArrayList<>(purchases));
        return answer;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String payload, Bundle extras) {
        Intent screen = new Intent(PURCHASE_SCREEN).setPackage("com.android.vending").putExtra("sku", sku);
        Bundle answer = new Bundle();
        answer.putParcelable("buyIntent", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle acknowledgePurchaseExtraParams(int apiVersion, String packageName, String purchaseToken,
            Bundle extras) {
        acknowledged.add(purchaseToken);
        return new Bundle();
    }
}
