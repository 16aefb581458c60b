/*
 * Abstract type declaring a boolean method a and launchBillingFlow, which returns a t.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;

public abstract class d_2 {
    public abstract boolean a();

    public abstract t launchBillingFlow(Activity activity, BillingFlowParams params);
}
