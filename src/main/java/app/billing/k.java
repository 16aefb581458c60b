/*
 * Runnable that passes the constant u.n to the listener's a method.
 */
package app.billing;

public class k implements Runnable {
    public final b e;

    public k(b listener) {
        this.e = listener;
    }

    @Override
    public void run() {
        this.e.a(u.n);
    }
}
