// Stand-in for part of the Play Billing client library (com.android.billingclient), which no
// registry serves; written from its callers in app.billing and BillingViewModel.
package app.billing;

// Result of a billing request: response code a, debug message b.
public final class t {
    public int a;
    public String b;

    public static b a() {
        return new b();
    }

    public static final class b {
        public int a;
        public String b;

        public t a() {
            t result = new t();
            result.a = a;
            result.b = b;
            return result;
        }
    }
}
