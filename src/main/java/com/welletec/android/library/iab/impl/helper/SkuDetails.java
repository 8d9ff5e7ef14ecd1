/*
 * Immutable store details for one sku, with title, description and price as plain strings.
 * BillingHelper builds one per product the store returns for a queried sku, and Inventory keeps
 * them keyed by sku.
 */
package com.welletec.android.library.iab.impl.helper;

public class SkuDetails {
    final String sku;
    final String title;
    final String description;
    final String price;

    SkuDetails(String sku, String title, String description, String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return this.sku;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPrice() {
        return this.price;
    }
}
