/*
 * Runnable that builds a t from purchasesResult's b and c fields and passes it, together with
 * purchasesResult.a, to the a method of the client's g_4.
 */
package app.billing;

// Delivers a purchases result to the updates listener.
public class e_2 implements Runnable {
    public final f_2 f;
    public final x.a e;

    public e_2(f_2 client, x.a purchasesResult) {
        this.f = client;
        this.e = purchasesResult;
    }

    @Override
    public void run() {
        y listener = this.f.g_4;
        t.b builder = t.a();
        x.a purchasesResult = this.e;
        builder.a = purchasesResult.b;
        builder.b = purchasesResult.c;
        listener.a(builder.a(), this.e.a);
    }
}
