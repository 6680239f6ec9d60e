// Stand-in for the Play Billing client (com.android.billingclient.api.BillingClient), which needs
// the Play Store: no purchase is ever made, every purchase flow answers BILLING_UNAVAILABLE, so
// nothing here can report a user as paid.
package com.android.billingclient.api;

public abstract class BillingClient {

    /** Response codes of launchBillingFlow. */
    public interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    /** Product types a purchase flow is asked for. */
    public interface SkuType {
        String SUBS = "subs";
    }

    /** Starts the purchase of the product in params; answers with a BillingResponse code. */
    public abstract int launchBillingFlow(android.app.Activity activity, BillingFlowParams params);

    /**
     * The context is ignored here, and build() needs no purchases listener, which the Play Billing
     * builder requires.
     */
    public static Builder newBuilder(android.content.Context context) {
        return new Builder();
    }

    public static final class Builder {
        /** No Play Store here: the client built answers every purchase as unavailable, so nobody becomes paid. */
        public BillingClient build() {
            return new BillingClient() {
                @Override
                public int launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
                    return BillingResponse.BILLING_UNAVAILABLE;
                }
            };
        }
    }
}
