// Stand-in for part of the Play Billing client library (com.android.billingclient), which no
// registry serves; written from its callers in app.billing and BillingViewModel.
package app.billing;

import java.util.List;

// Receives purchase updates (from the purchases-updated broadcast or a failed purchase flow).
public interface w {
    void a(t result, List<v> purchases);
}
