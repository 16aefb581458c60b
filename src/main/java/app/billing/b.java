package app.billing;

// Receives the result of an acknowledge-purchase request.
public interface b {
    /**
     * Receives both server responses and locally built error results.
     */
    void a(t result);
}
