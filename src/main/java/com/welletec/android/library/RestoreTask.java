/*
 * Starts a restore on the main thread; if the controller refuses, the restore slot is released at
 * once.
 */
package com.welletec.android.library;

class RestoreTask
implements Runnable
{
    RestoreTask(BillingManager controller)
    {
        this.owner = controller;
    }

    @Override
    public void run()
    {
        if (!this.owner.billing.refresh())
        {
            this.owner.onQueryComplete();
        }
    }

    final BillingManager owner;
}
