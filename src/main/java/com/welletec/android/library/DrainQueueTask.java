/*
 * Runnable form of BillingManager.drainQueue, registered as a global task.
 */
package com.welletec.android.library;

class DrainQueueTask
implements Runnable
{
    DrainQueueTask(BillingManager controller)
    {
        this.owner = controller;
    }

    @Override
    public void run()
    {
        this.owner.drainQueue();
    }

    final BillingManager owner;
}
