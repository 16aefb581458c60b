// Stand-in for part of the Play Billing client library (com.android.billingclient), which no
// registry serves; written from its callers in app.billing and BillingViewModel.
package app.billing;

import java.util.List;

// Receives the answer to a SKU details query.
public interface y {
    void a(t result, List<x> skuDetails);
}
