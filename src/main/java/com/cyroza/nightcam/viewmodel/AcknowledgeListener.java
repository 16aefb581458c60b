/*
 * Provides one shared, stateless b implementation with an empty callback; handlePurchase passes it
 * as its listener.
 */
package com.cyroza.nightcam.viewmodel;

import app.billing.b;
import app.billing.t;

public final class AcknowledgeListener implements b {

    public final static AcknowledgeListener INSTANCE = new AcknowledgeListener();

    // The acknowledgement result is ignored.
    @Override
    public final void a(t billingResult) {
    }
}
