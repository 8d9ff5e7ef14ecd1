/*
 * Inventory callback; BillingHelper always passes response 0 here.
 */
package com.welletec.android.library.iab.impl.helper;

public interface QueryInventoryListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inv);
}
