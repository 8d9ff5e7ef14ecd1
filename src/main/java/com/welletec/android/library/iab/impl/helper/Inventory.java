/*
 * Filled by BillingHelper.queryInventoryAsync and read by sku. The maps are package-private so the
 * helper fills them directly while callers only look up. Values are never null, so getPurchase
 * returns null exactly when hasPurchase is false.
 */
package com.welletec.android.library.iab.impl.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases and the details of the skus a query asked for, both by sku.
 */
public class Inventory {
    final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * Null for a sku the query did not ask for or the store does not sell.
     */
    public SkuDetails getSkuDetails(String sku) {
        return this.skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return this.purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return this.purchases.get(sku);
    }
}
