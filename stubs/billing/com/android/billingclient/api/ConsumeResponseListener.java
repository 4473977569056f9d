/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (3.x API).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
