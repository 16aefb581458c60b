/*
 * Callable whose call always returns null, so the outcome reaches listener f only through a
 * Runnable handed to l.a. That Runnable is h_2 when the call throws, and otherwise i_2 with the
 * code and message read from the returned bundle.
 */
package app.billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

// Sends the acknowledge request and posts the outcome back.
public class j implements Callable {
    public final l g_4;
    public final a e;
    public final b f;

    public j(l client, a params, b listener) {
        this.g_4 = client;
        this.e = params;
        this.f = listener;
    }

    @Override
    public Object call() {
        Bundle bundle;
        try {
            bundle = this.g_4.h.acknowledgePurchaseExtraParams(9, this.g_4.e.getPackageName(), this.e.b, g.b.a.b.a.a(this.e, this.g_4.b));
        } catch (Exception ex) {
            // Returning here stops the bundle parsing below from running for a failed call, so
            // only h_2 is posted in that case.
            l.a(this.g_4, new h_2(this, ex));
            return null;
        }
        int responseCode = g.b.a.b.a.b(bundle, "BillingClient");
        String message = g.b.a.b.a.a(bundle, "BillingClient");
        l.a(this.g_4, new i_2(this, responseCode, message));
        return null;
    }
}
