/*
 * Purchase callback; info is non-null only when result has response 0.
 */
package com.welletec.android.library.iab.impl.helper;

public interface PurchaseListener {
    void onPurchaseFinished(BillingResult result, Purchase info);
}
