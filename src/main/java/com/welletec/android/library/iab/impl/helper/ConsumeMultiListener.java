/*
 * Callback for BillingHelper's list consume, called once on the main thread after every item.
 */
package com.welletec.android.library.iab.impl.helper;

import java.util.List;

public interface ConsumeMultiListener {
    /**
     * results holds one BillingResult per purchase, in the same order.
     */
    void onConsumeMultiFinished(List purchases, List results);
}
