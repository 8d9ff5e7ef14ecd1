/*
 * Runs an inventory query on the main thread; when the controller refuses it, an empty product
 * list is reported so that the query slot is still released.
 */
package com.welletec.android.library;

import com.welletec.android.library.iab.ProductData;

import java.util.List;

class InventoryQueryTask
implements Runnable
{
    InventoryQueryTask(BillingManager controller, List skus, int mask)
    {
        this.owner = controller;
        this.products = skus;
        this.mode = mask;
    }

    @Override
    public void run()
    {
        if (!this.owner.billing.queryProducts(this.products, this.mode))
        {
            this.owner.onProductsLoaded(new ProductData[0]);
        }
    }

    final BillingManager owner;
    final List products;
    final int mode;
}
