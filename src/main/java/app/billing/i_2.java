/*
 * Runnable that j posts when the acknowledge call returns; it puts the response code and message
 * into a t for the task's listener f.
 */
package app.billing;

public class i_2 implements Runnable {
    public final j g_4;
    public final int e;
    public final String f;

    public i_2(j task, int responseCode, String message) {
        this.g_4 = task;
        this.e = responseCode;
        this.f = message;
    }

    @Override
    public void run() {
        b listener = this.g_4.f;
        t.b builder = t.a();
        builder.a = this.e;
        builder.b = this.f;
        listener.a(builder.a());
    }
}
