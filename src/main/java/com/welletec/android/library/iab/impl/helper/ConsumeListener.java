/*
 * Callback for a single consume, given the purchase and the store's result for it.
 */
package com.welletec.android.library.iab.impl.helper;

public interface ConsumeListener {
    void onConsumeFinished(Purchase purchase, BillingResult result);
}
