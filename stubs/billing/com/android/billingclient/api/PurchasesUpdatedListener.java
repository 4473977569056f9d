/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (3.x API).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
