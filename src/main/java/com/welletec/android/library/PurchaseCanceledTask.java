/*
 * Reports a canceled purchase to the dispatcher, then frees the purchase slot if it still holds
 * this sku.
 */
package com.welletec.android.library;

class PurchaseCanceledTask
implements Runnable
{
    PurchaseCanceledTask(BillingManager controller, String sku)
    {
        this.owner = controller;
        this.sku = sku;
    }

    @Override
    public void run()
    {
        this.owner.dispatcher.a(1, this.sku, false);
        this.owner.clearPendingSku(this.sku);
    }

    final BillingManager owner;
    final String sku;
}
