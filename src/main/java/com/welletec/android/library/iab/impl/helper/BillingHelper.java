/*
 * Wraps the store's billing calls in callbacks. Setup, inventory and consume requests are posted
 * to a main-thread handler and answered from there, and post drops any work that runs after
 * dispose. A purchase starts an activity for result and keeps its request code and listener;
 * handleActivityResult matches the request code, clears the listener so it is called once, and
 * turns the returned intent into a BillingResult and, on success, a Purchase.
 */
package com.welletec.android.library.iab.impl.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import store.BillingStore;

/**
 * The client of the store's billing service. Every callback comes on the main thread, and none
 * comes after dispose.
 */
public class BillingHelper {
    /**
     * The purchase screen closed without an answer.
     */
    static final int CANCELED_WITHOUT_ANSWER = -1005;

    /**
     * launchPurchaseFlow starts its screen from the activity passed to it, not from this one.
     */
    final Activity activity;
    // The engine's setup data, kept as handed over.
    final String setupData;
    /**
     * Tied to the main looper, so posting from any thread runs the work on the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checked when each posted task runs, not when it is posted, so work queued before dispose is
     * dropped as well.
     */
    boolean disposed;

    /**
     * Only one purchase is tracked: a second launchPurchaseFlow replaces the first's request code
     * and listener, and the first then gets no callback.
     */
    int purchaseRequest;
    PurchaseListener purchaseListener;

    public BillingHelper(Activity activity, String setupData) {
        this.activity = activity;
        this.setupData = setupData;
    }

    /**
     * Answers later, never from inside this call.
     */
    public void startSetup(final SetupListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // 0 means supported; any other store code is passed on with the failure message.
                int response = BillingStore.isBillingSupported();
                listener.onSetupFinished(new BillingResult(response,
                        response == 0 ? "Setup successful." : "Billing not supported."));
            }
        });
    }

    public void dispose() {
        this.disposed = true;
        this.purchaseListener = null;
    }

    /**
     * The owned purchases and, when querySkuDetails, the details of the skus the store sells.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List skus,
            final QueryInventoryListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                // Keyed by sku, so a later receipt for the same sku replaces the earlier one.
                for (BillingStore.Receipt r : BillingStore.owned()) {
                    inv.purchases.put(r.sku, new Purchase(r.sku, r.payload, r.token));
                }
                if (querySkuDetails) {
                    // skus is read only here, which is why the one-argument overload can pass null
                    // with querySkuDetails false.
                    for (BillingStore.Product p : BillingStore.products((List<String>) skus)) {
                        inv.skuDetails.put(p.sku, new SkuDetails(p.sku, p.title, p.description, p.price));
                    }
                }
                // The result is always success; no store call here yields a response code.
                listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inv);
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * The answer comes through handleActivityResult with the same requestCode.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseListener listener, String payload) {
        this.purchaseRequest = requestCode;
        this.purchaseListener = listener;
        activity.startActivityForResult(BillingStore.purchaseScreen(sku, payload), requestCode);
    }

    /**
     * The store's response codes pass through as they are; only an answer with response 0 and
     * RESULT_OK is a purchase.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Answers for other request codes, or after dispose or an earlier answer cleared the
        // listener, are ignored.
        if (requestCode != this.purchaseRequest || this.purchaseListener == null) {
            return;
        }
        PurchaseListener listener = this.purchaseListener;
        // Cleared before the call, so a listener that starts a new purchase from its callback
        // keeps the new listener.
        this.purchaseListener = null;

        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(CANCELED_WITHOUT_ANSWER, "Purchase canceled."), null);
            return;
        }
        // A missing response extra is taken as BillingStore.ERROR.
        int response = data.getIntExtra(BillingStore.EXTRA_RESPONSE, BillingStore.ERROR);
        // A nonzero store response is reported first; response 0 with a resultCode other than
        // RESULT_OK becomes -1005.
        if (response != 0) {
            listener.onPurchaseFinished(new BillingResult(response, "Purchase not completed."), null);
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(CANCELED_WITHOUT_ANSWER, "Purchase canceled."), null);
        } else {
            Purchase purchase = new Purchase(data.getStringExtra(BillingStore.EXTRA_SKU),
                    data.getStringExtra(BillingStore.EXTRA_PAYLOAD), data.getStringExtra(BillingStore.EXTRA_TOKEN));
            listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
        }
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, consume(purchase));
            }
        });
    }

    /**
     * One callback for the whole list; results are matched to purchases by index.
     */
    public void consumeAsync(final List purchases, final ConsumeMultiListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Results are added in the list's order, so results[i] belongs to purchases[i].
                List results = new ArrayList(purchases.size());
                for (Object p : purchases) {
                    results.add(consume((Purchase) p));
                }
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    BillingResult consume(Purchase purchase) {
        // Runs synchronously on the main thread when called from a posted task.
        int response = BillingStore.consume(purchase.getToken());
        return new BillingResult(response, response == 0 ? "Successful consume of sku " + purchase.getSku()
                : "Error consuming sku " + purchase.getSku());
    }

    /**
     * The work runs on the main thread, and not at all once disposed.
     */
    void post(final Runnable work) {
        // disposed is read when the wrapper runs on the main thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    work.run();
                }
            }
        });
    }
}
