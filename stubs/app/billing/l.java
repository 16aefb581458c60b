// Stand-in for the Play Billing client library (com.android.billingclient), which no registry
// serves: the client itself, written from its callers in app.billing and BillingViewModel.
// It binds to the store's billing service; none runs here, so binding fails and the client reports
// billing unavailable, and it answers unpaid. A purchase only reaches it as the store's
// com.android.vending.billing.PURCHASES_UPDATED broadcast or from a service that binds.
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
    // Library version, sent to the service.
    public final String b = "2.0.3";
    public final BillingBroadcastManager d;
    public final Context e;
    public IInAppBillingService h;
    public c i;
    // Whether the service supports acknowledging purchases (API 9).
    public boolean n;
    public ExecutorService q;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public l(Context context, int childDirected, int underAgeOfConsent, boolean enablePendingPurchases, w listener) {
        this.e = context.getApplicationContext();
        this.d = new BillingBroadcastManager(this.e, listener);
    }

    // Ready: connected to the service.
    @Override
    public boolean a() {
        return a_4 == 2 && h != null && i != null;
    }

    // The result to give when a request cannot start.
    public t b() {
        return a_4 == 0 || a_4 == 3 ? u.m : u.i;
    }

    // Runs callable on the client's executor; cancels it and runs onTimeout once timeoutMs passes.
    public <T> Future<T> a(Callable<T> callable, long timeoutMs, final Runnable onTimeout) {
        if (q == null) {
            q = Executors.newFixedThreadPool(2);
        }
        try {
            final Future<T> task = q.submit(callable);
            uiHandler.postDelayed(() -> {
                if (!task.isDone() && !task.isCancelled()) {
                    task.cancel(true);
                    g.b.a.b.a.b("BillingClient", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }, (long) (timeoutMs * 0.95));
            return task;
        } catch (Exception ex) {
            g.b.a.b.a.b("BillingClient", "Async task throws exception " + ex);
            return null;
        }
    }

    // Posts runnable to the main thread.
    public static void a(l client, Runnable runnable) {
        if (Thread.interrupted()) {
            return;
        }
        client.uiHandler.post(runnable);
    }

    // A flow that cannot start reports its result to the purchases listener too.
    private t a(t result) {
        d.b.a_4.a(result, null);
        return result;
    }

    // Starts the store's purchase screen for the SKU; the store answers with the purchases-updated
    // broadcast.
    @Override
    public t launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!a()) {
            return a(u.m);
        }
        x skuDetails = params.getSkuDetails();
        String sku = skuDetails == null ? "" : skuDetails.b.optString("productId");
        if (sku.isEmpty()) {
            g.b.a.b.a.b("BillingClient", "Please fix the input params. SKU can't be null.");
            return a(u.a(5, "SKU can't be null."));
        }
        Bundle extraParams = new Bundle();
        extraParams.putString("playBillingLibraryVersion", b);
        try {
            Bundle buyIntent = h.getBuyIntentExtraParams(9, e.getPackageName(), sku, "inapp", null, extraParams);
            int code = g.b.a.b.a.b(buyIntent, "BillingClient");
            if (code != 0) {
                return a(u.a(code, g.b.a.b.a.a(buyIntent, "BillingClient")));
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            activity.startIntentSender(pendingIntent.getIntentSender(), null, 0, 0, 0);
        } catch (Exception ex) {
            g.b.a.b.a.b("BillingClient", "Exception while launching billing flow: ; for sku: " + sku + "; try to reconnect");
            return a(u.m);
        }
        return u.l;
    }

    // The connection to the billing service; hands the setup result to listener on the main thread.
    public final class c implements ServiceConnection {
        private final Object lock = new Object();
        private r listener;
        private boolean disconnected;

        public c(r listener) {
            this.listener = listener;
        }

        // Stops reporting to the listener.
        public void a() {
            synchronized (lock) {
                listener = null;
                disconnected = true;
            }
        }

        private void a(final t result) {
            l.a(l.this, () -> {
                synchronized (lock) {
                    if (!disconnected && listener != null) {
                        listener.a(result);
                    }
                }
            });
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            g.b.a.b.a.a("BillingClient", "Billing service connected.");
            h = IInAppBillingService.Stub.asInterface(binder);
            Future<Void> setup = l.this.a(() -> {
                int version = 9;
                int code = 6;
                try {
                    for (; version >= 3; version--) {
                        code = h.isBillingSupported(version, e.getPackageName(), "inapp");
                        if (code == 0) {
                            break;
                        }
                    }
                    n = version >= 9;
                } catch (Exception ex) {
                    g.b.a.b.a.b("BillingClient", "Exception while checking if billing is supported; try to reconnect");
                    code = -1;
                }
                a_4 = code == 0 ? 2 : 0;
                if (code != 0) {
                    h = null;
                }
                a(code == 0 ? u.l : code == -1 ? u.m : u.c);
                return null;
            }, 30000L, () -> {
                a_4 = 0;
                h = null;
                a(u.n);
            });
            if (setup == null) {
                a(b());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            g.b.a.b.a.b("BillingClient", "Billing service disconnected.");
            h = null;
            a_4 = 0;
            synchronized (lock) {
                if (listener != null) {
                    listener.a();
                }
            }
        }
    }
}
