/*
 * Forwards the loaded products to the dispatcher, then frees the inventory query slot, so
 * hasPending stays true until the products have been handed over.
 */
package com.welletec.android.library;

import com.welletec.android.library.iab.ProductData;

class ProductsLoadedTask
implements Runnable
{
    ProductsLoadedTask(BillingManager controller, ProductData[] products)
    {
        this.owner = controller;
        this.products = products;
    }

    @Override
    public void run()
    {
        this.owner.dispatcher.a(0, this.products, false);
        synchronized (this.owner.stateLock)
        {
            this.owner.products = null;
        }
    }

    final BillingManager owner;
    final ProductData[] products;
}
