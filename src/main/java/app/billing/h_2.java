/*
 * Runnable that j posts when its acknowledge call throws; it logs the exception, then passes u.m
 * to the task's listener f.
 */
package app.billing;

public class h_2 implements Runnable {
    public final j f;
    public final Exception e;

    public h_2(j task, Exception exception) {
        this.f = task;
        this.e = exception;
    }

    @Override
    public void run() {
        String valueOf = String.valueOf(this.e);
        // The capacity is the message length plus 32, which is exactly the length of the fixed
        // prefix, so the builder never has to grow; a null exception prints as "null".
        g.b.a.b.a.b("BillingClient", new StringBuilder(valueOf.length() + 32).append("Error acknowledge purchase; ex: ").append(valueOf).toString());
        this.f.f.a(u.m);
    }
}
