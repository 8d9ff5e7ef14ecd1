/*
 * Callbacks that report billing outcomes: loaded products, purchase updates, failures,
 * cancellations and query completion.
 */
package com.welletec.android.library.iab;

public interface BillingListener {
    void onProductsLoaded(ProductData[] products);
    void onPurchaseUpdated(String sku, boolean stateLoss);
    void onPurchaseFailed(String sku);
    void onPurchaseCanceled(String sku);
    void onQueryComplete();
}
