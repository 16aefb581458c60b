package app.billing;

public abstract class d_2 {
    /**
     * Boolean query that each subclass must implement.
     */
    public abstract boolean a();
}
