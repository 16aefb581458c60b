/*
 * Runnable that calls the listener's a with the constant u.n and null.
 */
package app.billing;

public class g_2 implements Runnable {
    public final y e;

    public g_2(y listener) {
        this.e = listener;
    }

    @Override
    public void run() {
        this.e.a(u.n, null);
    }
}
