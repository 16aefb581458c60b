// Stand-in for part of the Play Billing client library (com.android.billingclient), which no
// registry serves; written from its callers in app.billing and BillingViewModel.
package app.billing;

// The fixed results the client hands out.
public final class u {
    public static final t b = a(-2, "Acknowledging is not supported.");
    public static final t c = a(3, "Billing service unavailable on device.");
    public static final t d = a(5, "Client is already in the process of connecting to billing service.");
    public static final t f = a(5, "SKU type can't be empty.");
    public static final t h = a(5, "No purchase token.");
    public static final t i = a(6, "Something went wrong.");
    public static final t l = a(0, "");
    public static final t m = a(-1, "Not connected to the store.");
    public static final t n = a(-3, "The store did not answer in time.");

    static t a(int code, String message) {
        t.b builder = t.a();
        builder.a = code;
        builder.b = message;
        return builder.a();
    }
}
