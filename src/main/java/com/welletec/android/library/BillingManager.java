/*
 * Connects an in-app billing controller to the native dispatcher through three operations that
 * each allow one run at a time: a purchase, an inventory query and a restore. Each begin method
 * claims its slot under stateLock, returning false if the slot is taken, then posts a task to the
 * main thread that calls the controller. Controller callbacks only queue result tasks under
 * queueLock. drainQueue, registered as a global task in the constructor, runs those tasks later in
 * order; they forward results to the dispatcher and release the slot. onQueryComplete is the
 * exception and releases the restore slot directly.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Intent;

import com.welletec.android.library.iab.BillingController;
import com.welletec.android.library.iab.BillingListener;
import com.welletec.android.library.iab.ProductData;
import com.welletec.android.library.iab.impl.BillingControllerFactory;

import java.util.ArrayList;
import java.util.List;

public class BillingManager
implements BillingListener
{
    BillingController billing;
    NativeCommandBridge dispatcher;
    /**
     * Guards the three in-flight markers: pendingSku, products and restoring.
     */
    Object stateLock;
    private Object queueLock;
    private Runnable drainTask;
    /**
     * Result tasks queued by the listener callbacks, run in first-in first-out order by
     * drainQueue.
     */
    private ArrayList pendingTasks;
    /**
     * Sku of the purchase in flight, or null when a new purchase may start.
     */
    private String pendingSku;
    /**
     * Sku list of the inventory query in flight, used only as a busy marker; ProductsLoadedTask
     * resets it to null.
     */
    List products;
    private boolean restoring;

    public BillingManager(String key)
    {
        this.dispatcher = new NativeCommandBridge(this);
        this.stateLock = new Object();
        this.queueLock = new Object();
        this.drainTask = new DrainQueueTask(this);
        this.pendingTasks = new ArrayList();
        this.billing = BillingControllerFactory.create(this, key);
        FatApp.backgroundRunner.addGlobalTask(this.drainTask);
    }

    /**
     * Clears the purchase slot only when the result is for the sku in flight. For example, with
     * "a" pending, a cancel for "b" leaves "a" pending.
     */
    final void clearPendingSku(String sku)
    {
        synchronized (this.stateLock)
        {
            if ((this.pendingSku != null) && (this.pendingSku.equals(sku)))
            {
                this.pendingSku = null;
            }
        }
    }

    /**
     * Holds queueLock while tasks run, so callbacks on other threads wait until the queue is
     * empty. A task that queues another on this thread re-enters the lock, and this loop runs the
     * new task too.
     */
    final void drainQueue()
    {
        synchronized (this.queueLock)
        {
            while (!this.pendingTasks.isEmpty())
            {
                Runnable r = (Runnable)this.pendingTasks.remove(0);
                r.run();
            }
        }
    }

    public Object getDispatcher(){
        return this.dispatcher;
    }

    public void launchPurchase(Activity activity, int request)
    {
        this.billing.setUp(activity, request, this.dispatcher.b());
    }

    public void handleActivityResult(Activity activity, int request, int result, Intent data)
    {
        this.billing.handleActivityResult(activity, request, result, data);
    }

    @Override
    public void onPurchaseUpdated(String sku, boolean didInvalidate)
    {
        // Only queues the result; it reaches the dispatcher the next time drainQueue runs.
        synchronized (this.queueLock)
        {
            this.pendingTasks.add(new PurchaseUpdatedTask(this, sku, didInvalidate));
        }
    }

    @Override
    public void onPurchaseCanceled(String sku){
        synchronized (this.queueLock)
        {
            this.pendingTasks.add(new PurchaseCanceledTask(this, sku));
        }
    }

    @Override
    public void onPurchaseFailed(String sku)
    {
        synchronized (this.queueLock)
        {
            this.pendingTasks.add(new PurchaseFailedTask(this, sku));
        }
    }

    @Override
    public void onProductsLoaded(ProductData[] products)
    {
        synchronized (this.queueLock)
        {
            this.pendingTasks.add(new ProductsLoadedTask(this, products));
        }
    }

    /**
     * Ends a restore at once, without going through the queue.
     */
    @Override
    public void onQueryComplete(){
        synchronized (this.stateLock)
        {
            this.restoring = false;
        }
    }

    public void disposeBilling()
    {
        this.billing.dispose();
    }

    /**
     * Claims the slot before posting, so a second call made before the result arrives returns
     * false and never reaches the controller.
     */
    boolean beginPurchase(String sku)
    {
        synchronized (this.stateLock)
        {
            if (this.pendingSku != null) return false;
            this.pendingSku = sku;
        }

        FatApp.backgroundRunner.postToMainThread(new PurchaseTask(this, sku));

        return true;
    }

    /**
     * Follows the same slot rule as beginPurchase, with the sku list as the marker.
     */
    boolean beginInventoryQuery(List skus, int mask)
    {
        synchronized (this.stateLock)
        {
            if (this.products != null) return false;
            this.products = skus;
        }
        FatApp.backgroundRunner.postToMainThread(new InventoryQueryTask(this, skus, mask));

        return true;
    }

    boolean isReady(){
        // Locks on the controller object itself, not on stateLock.
        synchronized(this.billing)
        {
            return this.billing.isReady();
        }
    }

    boolean isAvailable(){
        synchronized(this.billing)
        {
            return this.billing.isSupported();
        }
    }

    /**
     * True while any of the three operations is in flight.
     */
    boolean hasPending()
    {
        synchronized (this.stateLock)
        {
            return (this.products != null) || (this.pendingSku != null) || (this.restoring);
        }
    }

    boolean beginRestore()
    {
        synchronized (this.stateLock)
        {
            if (this.restoring) return false;
            this.restoring = true;
        }
        FatApp.backgroundRunner.postToMainThread(new RestoreTask(this));

        return true;
    }
}
