/*
 * Keeps a context and an inner receiver that hands what g.b.a.b.a.a reads from each broadcast
 * intent and its extras to a w listener. Method a unregisters that receiver only while its b flag
 * is true.
 */
package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BillingBroadcastManager {
    public final Context a_4;
    public final b b;

    public BillingBroadcastManager(Context context, w listener) {
        this.a_4 = context;
        this.b = new b(listener);
    }

    // Forwards purchase broadcasts to the listener.
    public class b extends BroadcastReceiver {
        /**
         * a() unregisters the receiver only when this is true, and then sets it back to false.
         */
        public boolean b;
        public final w a_4;

        public b(w listener) {
            this.a_4 = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            t result = g.b.a.b.a.a(intent, "BillingBroadcastManager");
            List<v> purchases = g.b.a.b.a.a(intent.getExtras());
            a_4.a(result, purchases);
        }
    }

    public void a() {
        b receiver = this.b;
        Context context = this.a_4;
        // Because the flag is cleared after unregistering, a second call logs "Receiver is not
        // registered." instead of calling unregisterReceiver again.
        if (receiver.b) {
            context.unregisterReceiver(receiver);
            receiver.b = false;
            return;
        }
        g.b.a.b.a.b("BillingBroadcastManager", "Receiver is not registered.");
    }
}
