/*
 * Reports an updated purchase and its invalidation flag to the dispatcher, then frees the purchase
 * slot if it still holds this sku.
 */
package com.welletec.android.library;

class PurchaseUpdatedTask
implements Runnable
{
    PurchaseUpdatedTask(BillingManager controller, String sku, boolean didInvalidate)
    {
        this.owner = controller;
        this.sku = sku;
        this.didInvalidate = didInvalidate;
    }

    @Override
    public void run()
    {
        this.owner.dispatcher.a(3, this.sku, this.didInvalidate);
        this.owner.clearPendingSku(this.sku);
    }

    final BillingManager owner;
    final String sku;
    final boolean didInvalidate;
}
