/*
 * Stand-in for Google Play Billing's SkuDetails (3.x API): the product id that a billing flow is for.
 */
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
