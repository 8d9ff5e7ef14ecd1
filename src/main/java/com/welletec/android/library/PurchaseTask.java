/*
 * Starts a purchase on the main thread; if the controller refuses, the failure goes through the
 * usual queued failure path.
 */
package com.welletec.android.library;

class PurchaseTask
implements Runnable
{
    PurchaseTask(BillingManager controller, String sku)
    {
        this.owner = controller;
        this.sku = sku;
    }

    @Override
    public void run()
    {
        if (!this.owner.billing.purchase(this.sku))
        {
            this.owner.onPurchaseFailed(this.sku);
        }
    }

    final BillingManager owner;
    final String sku;
}
