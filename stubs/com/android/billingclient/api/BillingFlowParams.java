// Stand-in for com.android.billingclient.api.BillingFlowParams of the Play Billing client library,
// which no registry serves: the parameters of a purchase flow, with the members its callers use.
package com.android.billingclient.api;

import app.billing.x;

public class BillingFlowParams {
    private x skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public x getSkuDetails() {
        return skuDetails;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(x skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            // Returns the same instance on every call, where the library builds a new one.
            return params;
        }
    }
}
