/*
 * Immutable sku, payload and token of one owned purchase. Its constructor is package-private, so
 * only the helper package builds one, from a store receipt or a successful purchase answer.
 */
package com.welletec.android.library.iab.impl.helper;

/**
 * A purchase owned on this device; the token is what consuming it needs.
 */
public class Purchase {
    final String sku;
    final String developerPayload;
    final String token;

    Purchase(String sku, String developerPayload, String token) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.token = token;
    }

    public String getSku() {
        return this.sku;
    }

    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    /**
     * BillingHelper.consume passes this to BillingStore.consume.
     */
    public String getToken() {
        return this.token;
    }
}
