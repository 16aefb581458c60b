package app.billing;

// Parameters of an acknowledge-purchase request.
public final class a {
    public String a;
    /**
     * Sent along with the package name in the acknowledge call.
     */
    public String b;

    public a() {
    }
}
