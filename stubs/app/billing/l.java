// Stand-in for the Play Billing client library (com.android.billingclient), which no registry
// serves: the client itself, with the members its callers in app.billing and BillingViewModel use.
// The store it binds is the stand-in StoreBillingService; on a phone without it, binding fails and
// the client reports billing unavailable. A purchase only comes from a test's own call.
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.billingclient.api.BillingFlowParams;
import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class l extends d_2 {
    // 0 idle, 1 connecting, 2 connected, 3 closed.
    public int a_4;
    // Version name sent to the service.
    public final String b = "stand-in";
    public final BillingBroadcastManager d;
    public final Context e;
    public IInAppBillingService h;
    public c i;
    // Whether purchases can be acknowledged.
    public boolean n;
    public ExecutorService q;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * childDirected, underAgeOfConsent and enablePendingPurchases are ignored in this stub, while
     * the library keeps them on the client.
     */
    public l(Context context, int childDirected, int underAgeOfConsent, boolean enablePendingPurchases, w listener) {
        this.e = context.getApplicationContext();
        this.d = new BillingBroadcastManager(this.e, listener);
    }

    @Override
    public boolean a() {
        return a_4 == 2;
    }

    // The result when a request could not be started.
    public t b() {
        return u.m;
    }

    // Runs callable in the background; if it is not done after timeoutMs, cancels it and runs onTimeout.
    public <T> Future<T> a(Callable<T> callable, long timeoutMs, Runnable onTimeout) {
        if (q == null) {
            q = Executors.newSingleThreadExecutor();
        }
        try {
            Future<T> task = q.submit(callable);
            uiHandler.postDelayed(() -> {
                if (!task.isDone()) {
                    task.cancel(true);
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }, timeoutMs);
            return task;
        } catch (Exception ex) {
            g.b.a.b.a.b("BillingClient", "Could not start the request: " + ex);
            return null;
        }
    }

    // Runs runnable on the main thread.
    public static void a(l client, Runnable runnable) {
        client.uiHandler.post(runnable);
    }

    // Opens the store's purchase screen for the SKU; the store answers with the purchases-updated broadcast.
    @Override
    public t launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!a()) {
            return u.m;
        }
        try {
            // The purchase type is always inapp here; the library takes the type from the SKU
            // details, so subscriptions would go through as inapp.
            String sku = params.getSkuDetails().b.optString("productId");
            Bundle answer = h.getBuyIntentExtraParams(9, e.getPackageName(), sku, "inapp", null, new Bundle());
            PendingIntent buy = answer.getParcelable("buyIntent");
            // The answer's response code is not checked here and OK is returned, while the library
            // returns a non-OK code as the result without starting an intent.
            activity.startIntentSender(buy.getIntentSender(), null, 0, 0, 0);
            return u.l;
        } catch (Exception ex) {
            g.b.a.b.a.b("BillingClient", "Could not open the purchase screen: " + ex);
            return u.i;
        }
    }

    // The connection to the billing service; hands the setup result to listener on the main thread.
    public final class c implements ServiceConnection {
        private r listener;

        public c(r listener) {
            this.listener = listener;
        }

        // Stops reporting to the listener.
        public void a() {
            listener = null;
        }

        private void report(t result) {
            l.a(l.this, () -> {
                if (listener != null) {
                    listener.a(result);
                }
            });
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            h = IInAppBillingService.Stub.asInterface(binder);
            l.this.a(() -> {
                int code = 3;
                try {
                    code = h.isBillingSupported(9, e.getPackageName(), "inapp");
                } catch (Exception ex) {
                    g.b.a.b.a.b("BillingClient", "Billing check failed: " + ex);
                }
                n = code == 0;
                a_4 = code == 0 ? 2 : 0;
                report(code == 0 ? u.l : u.c);
                return null;
            }, 30000L, () -> {
                a_4 = 0;
                report(u.n);
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            a_4 = 0;
            if (listener != null) {
                listener.a();
            }
        }
    }
}
