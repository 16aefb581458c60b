// Stand-in for part of the Play Billing client library (com.android.billingclient), which no
// registry serves; written from its callers in app.billing and BillingViewModel.
package app.billing;

// Listener for the connection to the billing service.
public interface r {
    // The service disconnected.
    void a();

    // Setup finished with this result.
    void a(t result);
}
