/*
 * Reports a failed purchase to the dispatcher, then frees the purchase slot if it still holds this
 * sku.
 */
package com.welletec.android.library;

class PurchaseFailedTask
implements Runnable
{
    PurchaseFailedTask(BillingManager controller, String sku)
    {
        this.owner = controller;
        this.sku = sku;
    }

    @Override
    public void run()
    {
        this.owner.dispatcher.a(2, this.sku, false);
        this.owner.clearPendingSku(this.sku);
    }

    final BillingManager owner;
    final String sku;
}
