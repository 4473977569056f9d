/*
 * Stand-in for Google Play Billing's Purchase (3.x API): a purchased item with its token, made by the
 * BillingClient stand-in or by a test's own call.
 */
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase {
    private final String sku;
    private final long purchaseTime;
    private final String purchaseToken = UUID.randomUUID().toString();
    boolean acknowledged;

    /**
     * A purchased, unacknowledged item.
     * @param purchaseTime when it was bought, in milliseconds since the epoch.
     */
    public Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
