/*
 * Tracks whether the inapp product disable_ads is owned and publishes the answer through
 * adsDisabledLiveData. A setup result with code 0 requests product details and queries owned
 * purchases. A disable_ads purchase goes to handlePurchase, which publishes true unless its
 * purchaseState is 4 and acknowledges it when flagged unacknowledged; finding none publishes
 * false. The lookup repeats on ON_RESUME and in a(t, List). onCleared leaves the client in state
 * 3, which setup refuses.
 */
package com.cyroza.nightcam.viewmodel;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import app.billing.BillingBroadcastManager;
import app.billing.a;
import app.billing.b;
import app.billing.d_2;
import app.billing.f_2;
import app.billing.g_2;
import app.billing.j;
import app.billing.k;
import app.billing.l;
import app.billing.p;
import app.billing.r;
import app.billing.t;
import app.billing.u;
import app.billing.v;
import app.billing.w;
import app.billing.x;
import app.billing.y;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class BillingViewModel extends AndroidViewModel implements w, LifecycleObserver {

    public d_2 mBillingClient;

    /**
     * Filled by querySkuDetails under each returned entry's productId; a repeat query replaces
     * entries with the same id.
     */
    public final HashMap<String, x> skuDetailsMap;
    /**
     * Unset until the first setup result with code 0. It is written with setValue, so every write
     * must happen on the main thread.
     */
    public final MutableLiveData<Boolean> adsDisabledLiveData;

    public BillingViewModel(Application app) {
        super(app);

        if (app == null) {
            Intrinsics.checkNotNullParameter(app, "app");
            throw null;
        }
        if (app == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // The model itself goes to the client as the w implementation, so the client holds a
        // reference to the a(t, List) override below.
        l client = new l(app, 0, 0, true, this);
        Intrinsics.checkNotNullExpressionValue(client, "BillingClient.newBuilder\u2026endingPurchases().build()");
        mBillingClient = client;

        skuDetailsMap = new HashMap<>();
        adsDisabledLiveData = new MutableLiveData<>();
        // Both fields must exist before this call: on paths that do not bind, the setup result is
        // delivered synchronously and reaches skuDetailsMap and adsDisabledLiveData.
        startBillingConnection();
    }

    @Override
    public void onCleared() {
        l client = (l) mBillingClient;
        if (client == null) {
            throw null;
        }
        try {
            client.d.a();
            if (client.i != null) {
                client.i.a();
            }
            if (client.i != null && client.h != null) {
                g.b.a.b.a.a("BillingClient", "Unbinding from service.");
                client.e.unbindService(client.i);
                client.i = null;
            }
            client.h = null;
            if (client.q != null) {
                client.q.shutdownNow();
                client.q = null;
            }
        } catch (Exception e) {
            String error = String.valueOf(e);
            g.b.a.b.a.b("BillingClient", "There was an exception while ending connection: " + error);
        } finally {
            // State 3 is set even if teardown threw. startBillingConnection refuses to set up a
            // client in state 3, so a cleared model cannot reconnect.
            client.a_4 = 3;
        }
    }

    public final void startBillingConnection() {
        // The setup code below treats this same a() check as a valid service connection, so an
        // already connected client is left alone.
        if (mBillingClient.a()) {
            return;
        }

        d_2 billingClient = mBillingClient;
        r listener = new r() {
            @Override
            public void a() {
                // Re-entry passes through the same state checks, so in state 3 it only delivers
                // the already-closed result and never binds again.
                startBillingConnection();
            }

            @Override
            public void a(t billingResult) {
                if (billingResult == null) {
                    Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                    throw null;
                }
                try {
                    // Any code other than 0 leaves both the map and the LiveData untouched.
                    if (billingResult.a == 0) {
                        BillingViewModel.querySkuDetails(BillingViewModel.this);

                        List<v> purchases = queryPurchases();
                        if (purchases != null) {
                            v purchase = findDisableAdsPurchase(purchases);
                            if (purchase != null) {
                                handlePurchase(purchase);
                                return;
                            }
                        }
                        // Reached only when the purchase list is null or holds no disable_ads
                        // entry. A found purchase returns above, even when handlePurchase sets
                        // nothing.
                        adsDisabledLiveData.setValue(Boolean.valueOf(false));
                    }
                } catch (IllegalStateException e) {
                    // Logged and passed to ErrorReporter instead of escaping the callback.
                    String errorMessage = "BillingClientStateListener.onBillingSetupFinished " + e;
                    Log.e("BillingViewModel", errorMessage);
                    reporting.ErrorReporter.report(new Exception("BillingViewModel" + ": " + errorMessage));
                }
            }
        };

        l client = (l) billingClient;
        t setupResult;
        if (client.a()) {
            g.b.a.b.a.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            setupResult = u.l;
        } else {
            // The inline setup tracks progress in a_4: it is 1 while binding is under way, back to
            // 0 when no bind happens, and 3 after onCleared. A call made before a bind completes
            // therefore gets the already-connecting result.
            int clientState = client.a_4;
            if (clientState == 1) {
                g.b.a.b.a.b("BillingClient", "Client is already in the process of connecting to billing service.");
                setupResult = u.d;
            } else if (clientState == 3) {
                g.b.a.b.a.b("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                setupResult = u.m;
            } else {
                client.a_4 = 1;
                BillingBroadcastManager broadcastManager = client.d;
                BillingBroadcastManager.b receiver = broadcastManager.b;
                Context context = broadcastManager.a_4;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The receiver's flag keeps retries from registering the PURCHASES_UPDATED
                // receiver more than once.
                if (!receiver.b) {
                    context.registerReceiver(broadcastManager.b, filter);
                    receiver.b = true;
                }
                g.b.a.b.a.a("BillingClient", "Starting in-app billing setup.");
                // The listener is handed to client.i. When bindService succeeds, this method
                // returns without calling listener.a itself.
                client.i = client.new c(listener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    // Only the first resolved service is used, and it must come from
                    // com.android.vending with a class name. Any other case logs a warning and
                    // falls to the unavailable result.
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        String warning;
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            Intent serviceIntent = new Intent(intent);
                            serviceIntent.setComponent(component);
                            serviceIntent.putExtra("playBillingLibraryVersion", client.b);
                            if (client.e.bindService(serviceIntent, client.i, 1)) {
                                g.b.a.b.a.a("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            warning = "Connection to Billing service is blocked.";
                        } else {
                            warning = "The device doesn't have valid Play Store.";
                        }
                        g.b.a.b.a.b("BillingClient", warning);
                    }
                }
                // Every path that does not bind ends here; resetting the state to 0 lets a later
                // call try again.
                client.a_4 = 0;
                g.b.a.b.a.a("BillingClient", "Billing service unavailable on device.");
                setupResult = u.c;
            }
        }
        // This call is synchronous, so on non-binding paths the result handling runs before
        // startBillingConnection returns.
        listener.a(setupResult);
    }

    /**
     * Requests details for the single inapp product id disable_ads and stores each returned entry
     * in the given model's map.
     */
    public static final void querySkuDetails(BillingViewModel model) {
        d_2 billingClient = model.mBillingClient;
        List<String> skuList = new ArrayList<>();
        skuList.add("disable_ads");
        ArrayList<String> requestedSkus = new ArrayList<>(skuList);

        y listener = new y() {
            @Override
            public void a(t billingResult, List<x> list) {
                if (billingResult == null) {
                    Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                    throw null;
                }
                if (billingResult.a == 0) {
                    if (list != null) {
                        for (x skuDetails : list) {
                            model.skuDetailsMap.put(skuDetails.b.optString("productId"), skuDetails);
                        }
                    } else {
                        // Code 0 with a null list is reported rather than thrown; other codes are
                        // ignored.
                        reporting.ErrorReporter.report(new Exception("skuDetailsList == null"));
                    }
                }
            }
        };

        l client = (l) billingClient;
        t result;
        if (!client.a()) {
            result = u.m;
        } else if (TextUtils.isEmpty("inapp")) {
            g.b.a.b.a.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
            result = u.f;
        } else {
            // A non-null return ends the method without calling the listener here. A null return
            // hands client.b()'s result to the listener with a null list.
            if (client.a(new f_2(client, "inapp", requestedSkus, listener), 30000L, new g_2(listener)) != null) {
                return;
            }
            result = client.b();
        }
        listener.a(result, null);
    }

    /**
     * Gathers owned inapp purchases, blocking the caller for up to 5000 ms on the p task. No
     * connection, timeout, cancellation or any other exception each yield a result built with null
     * as its second argument rather than an exception, so callers check the returned list for
     * null.
     */
    public final List<v> queryPurchases() {
        l client = (l) mBillingClient;
        v.a result;
        if (!client.a()) {
            result = new v.a(u.m, null);
        } else if (TextUtils.isEmpty("inapp")) {
            g.b.a.b.a.b("BillingClient", "Please provide a valid SKU type.");
            result = new v.a(u.f, null);
        } else {
            Future future = client.a(new p(client, "inapp"), 5000L, null);
            try {
                // Timeout and cancellation map to u.n. Any other exception maps to u.i, including
                // a null future reaching get.
                result = (v.a) future.get(5000L, TimeUnit.MILLISECONDS);
            } catch (TimeoutException | CancellationException e) {
                result = new v.a(u.n, null);
            } catch (Exception e) {
                result = new v.a(u.i, null);
            }
        }
        Intrinsics.checkNotNullExpressionValue(result, "mBillingClient.queryPurc\u2026lingClient.SkuType.INAPP)");
        return result.a;
    }

    /**
     * Returns the first purchase whose JSON productId equals disable_ads, or null when none
     * matches, as with an empty list.
     */
    public final v findDisableAdsPurchase(List<? extends v> purchases) {
        for (v purchase : purchases) {
            if (TextUtils.equals("disable_ads", purchase.c.optString("productId"))) {
                return purchase;
            }
        }
        return null;
    }

    public final void handlePurchase(v purchase) {
        // purchaseState 4 maps to 2, and anything else, including the default 1 for a missing
        // field, maps to 1; only 1 goes on. Example: state 0 publishes true, while state 4
        // publishes nothing.
        if ((purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1) {
            adsDisabledLiveData.setValue(Boolean.valueOf(true));
            // A missing acknowledged field counts as true, so only purchases explicitly marked
            // false get acknowledged.
            if (!purchase.c.optBoolean("acknowledged", true)) {
                d_2 billingClient = mBillingClient;
                JSONObject json = purchase.c;
                String purchaseToken = json.optString("token", json.optString("purchaseToken"));
                a billingParams = new a();
                billingParams.a = null;
                billingParams.b = purchaseToken;
                b listener = AcknowledgeListener.INSTANCE;
                l client = (l) billingClient;
                t result;
                if (!client.a()) {
                    result = u.m;
                } else if (TextUtils.isEmpty(billingParams.b)) {
                    g.b.a.b.a.b("BillingClient", "Please provide a valid purchase token.");
                    result = u.h;
                } else if (!client.n) {
                    result = u.b;
                } else {
                    // As with the details query, a non-null return ends the method without calling
                    // the listener here.
                    if (client.a(new j(client, billingParams, listener), 30000L, new k(listener)) != null) {
                        return;
                    }
                    result = client.b();
                }
                // Whatever arrives goes to AcknowledgeListener, whose callback discards it.
                listener.a(result);
            }
        }
    }

    /**
     * Acts only on code 0 with a non-null list. Unlike setup, finding no disable_ads purchase
     * never publishes false here.
     */
    @Override
    public void a(t billingResult, List<v> list) {
        if (billingResult != null && billingResult.a == 0 && list != null) {
            v purchase = findDisableAdsPurchase(list);
            if (purchase != null) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Runs only once this model is added as an observer of some lifecycle. It queries only while
     * a() is true and, like the update callback, leaves the LiveData alone when nothing matches.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private final void checkPurchase() {
        if (mBillingClient.a()) {
            List<v> purchases = queryPurchases();
            if (purchases != null) {
                v purchase = findDisableAdsPurchase(purchases);
                if (purchase != null) {
                    handlePurchase(purchase);
                }
            }
        }
    }
}
