/*
 * Implements the billing controller on top of BillingHelper, turning its asynchronous setup,
 * inventory, purchase and consume callbacks into BillingListener events. setUp starts the helper.
 * Until the setup callback reports success, purchase and refresh return false, and queryProducts
 * only stores its request for that callback to replay. queryProducts records which SKUs are
 * consumable, loads product details, reports owned non-consumables, consumes owned consumables,
 * and then delivers the product list. purchase and refresh reuse the recorded SKU sets.
 */
package com.welletec.android.library.iab.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.welletec.android.library.iab.BillingController;
import com.welletec.android.library.iab.BillingListener;
import com.welletec.android.library.iab.ProductData;
import com.welletec.android.library.iab.impl.helper.BillingHelper;
import com.welletec.android.library.iab.impl.helper.BillingResult;
import com.welletec.android.library.iab.impl.helper.ConsumeListener;
import com.welletec.android.library.iab.impl.helper.ConsumeMultiListener;
import com.welletec.android.library.iab.impl.helper.Inventory;
import com.welletec.android.library.iab.impl.helper.Purchase;
import com.welletec.android.library.iab.impl.helper.PurchaseListener;
import com.welletec.android.library.iab.impl.helper.QueryInventoryListener;
import com.welletec.android.library.iab.impl.helper.SetupListener;
import com.welletec.android.library.iab.impl.helper.SkuDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingControllerImpl implements BillingController {
    final BillingListener listener;
    final String requestPrefix;

    Activity activity;
    int requestCode;
    BillingHelper helper;

    /**
     * Set only after the current helper's setup succeeded; it gates helper use in purchase,
     * refresh, queryProducts, handleActivityResult and dispose.
     */
    boolean setupDone;
    /**
     * Latest product request made before setup finished, replayed by the setup callback; a later
     * call overwrites an earlier one, and null means none is waiting.
     */
    List pendingSkus;
    int pendingRequest;

    /**
     * Filled by queryProducts and never cleared here, so they accumulate over calls and survive
     * dispose; they decide whether a purchase is consumed or just reported.
     */
    Set consumableSkus = new HashSet(16);
    Set nonConsumableSkus = new HashSet(16);

    public BillingControllerImpl(BillingListener listener, String requestPrefix) {
        this.listener = listener;
        this.requestPrefix = requestPrefix;
    }

    @Override
    public void dispose() {
        // Only a helper whose setup succeeded is disposed here; a helper still setting up is left
        // to its own setup callback, which releases it on success once it is no longer current.
        if (setupDone) {
            this.helper.dispose();
        }
        this.pendingSkus = null;
        this.pendingRequest = 0;
        this.setupDone = false;
        this.activity = null;
        this.helper = null;
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int responseCode, Intent data) {
        // Results for any other activity are ignored.
        if (this.activity == activity) {
            if (this.setupDone) {
                this.helper.handleActivityResult(this.requestCode, responseCode, data);
            }
        }
    }

    @Override
    public void setUp(Activity activity, int requestCode, String requestPrefix) {
        this.activity = activity;
        this.requestCode = requestCode;
        // newHelper is captured so the callback can tell whether a later setUp or dispose replaced
        // this helper before its setup finished.
        final BillingHelper newHelper = this.helper = new BillingHelper(activity, requestPrefix);
        this.helper.startSetup(new SetupListener() {

            @Override
            public void onSetupFinished(BillingResult result) {
                if (newHelper == helper) {
                    setupDone = result.isSuccess();
                    if (setupDone) {
                        if (pendingSkus != null) {
                            queryProducts(pendingSkus, pendingRequest);
                        }
                    } else {
                        // A waiting request still gets an answer, an empty product array, so the
                        // caller is not left waiting when setup fails.
                        if (pendingSkus != null) {
                            listener.onProductsLoaded(new ProductData[0]);
                        }
                        // setupDone stays false, so purchase and refresh keep returning false
                        // until setUp is called again.
                        helper = null;
                    }
                    pendingSkus = null;
                    pendingRequest = 0;
                } else {
                    // A replaced helper is released if its setup succeeded, and its result does
                    // not touch the controller's state.
                    if (result.isSuccess()) {
                        newHelper.dispose();
                    }
                }
            }
        });
    }

    @Override
    public boolean purchase(final String sku) {
        if (!setupDone) {
            return false;
        }
        // The payload ties the result to this request; for example, prefix "shop-" at uptime 52000
        // ms gives "shop-52000", and a result carrying any other payload is reported as a failure.
        final String payload = this.requestPrefix + SystemClock.uptimeMillis();
        this.helper.launchPurchaseFlow(this.activity, sku, this.requestCode, new PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase info) {
                if (result.isSuccess()) {
                    if (info.getDeveloperPayload().equals(payload)) {
                        // Consumables are consumed first, so their onPurchaseUpdated (stateLoss
                        // true) comes from the consume callback; non-consumables are reported at
                        // once.
                        if (consumableSkus.contains(sku)) {
                            consumePurchase(info, true);
                        } else {
                            listener.onPurchaseUpdated(sku, true);
                        }
                    } else {
                        listener.onPurchaseFailed(sku);
                    }
                } else {
                    switch(result.getResponse()) {
                        // cancelled
                        case -1005:
                        case 1:
                            listener.onPurchaseCanceled(sku);
                            break;
                        // already owned
                        case 7:
                            listener.onPurchaseUpdated(sku, false);
                            break;
                        default:
                            listener.onPurchaseFailed(sku);
                            break;
                    }
                }
            }
        }, payload);
        // true only means the flow was started; the outcome arrives through the listener.
        return true;
    }

    /**
     * Success reports the SKU as updated with the given stateLoss flag; a failed consume is
     * reported as a cancellation of that SKU.
     */
    private void consumePurchase(Purchase purchase, final boolean stateLoss) {
        helper.consumeAsync(purchase, new ConsumeListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, BillingResult result) {
                if (result.isSuccess()) {
                    listener.onPurchaseUpdated(purchase.getSku(), stateLoss);
                } else {
                    listener.onPurchaseCanceled(purchase.getSku());
                }
            }
        });
    }

    /**
     * For an empty list runnable runs immediately; otherwise it runs after the multi-consume
     * callback has reported each successful consume as an update with stateLoss false, while
     * failed consumes produce no event.
     */
    private void consumePurchases(List purchases, final Runnable runnable) {
        if (purchases.isEmpty()) {
            runnable.run();
        } else {
            helper.consumeAsync(purchases, new ConsumeMultiListener() {
                @Override
                public void onConsumeMultiFinished(List purchases, List result) {
                    for (int i = 0; i < purchases.size(); ++i) {
                        if (((BillingResult)result.get(i)).isSuccess()) {
                            listener.onPurchaseUpdated(((Purchase)purchases.get(i)).getSku(), false);
                        }
                    }
                    runnable.run();
                }
            });
        }
    }

    @Override
    public boolean queryProducts(final List skus, int nonConsumablesCount) {
        // Before setup the request is only stored and true returned; it runs when setup succeeds,
        // or yields an empty product list when setup fails.
        if (!setupDone) {
            pendingSkus = skus;
            pendingRequest = nonConsumablesCount;
            return true;
        }

        // The first nonConsumablesCount SKUs go into consumableSkus and the rest into
        // nonConsumableSkus; for [a, b, c] with 1, a is consumed on purchase while b and c are
        // just reported. The count must lie between 0 and skus.size(), or skus.get throws.
        for (int i = 0; i < nonConsumablesCount; ++i) {
            this.consumableSkus.add(skus.get(i));
        }

        for (int i = nonConsumablesCount; i < skus.size(); ++i) {
            nonConsumableSkus.add(skus.get(i));
        }

        helper.queryInventoryAsync(true, skus, new QueryInventoryListener() {

            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
                // products keeps the order of skus; a failed query leaves both lists empty, so the
                // listener then gets an empty array.
                final List products = new ArrayList(skus.size());
                final List consumables = new ArrayList(8);

                if (result.isSuccess()) {
                    for (String sku : (List<String>) skus) {
                        ProductData data = new ProductData();
                        SkuDetails details = inv.getSkuDetails(sku);
                        // SKUs without details are left out of the product list and are not
                        // checked for purchases.
                        if (details != null) {
                            data.mId = details.getSku();
                            data.mTitle = details.getTitle();
                            data.mDescription = details.getDescription();
                            data.mPrice = details.getPrice();
                            products.add(data);

                            if (nonConsumableSkus.contains(sku) && inv.hasPurchase(sku)) {
                                listener.onPurchaseUpdated(sku, false);
                            }
                            if (consumableSkus.contains(sku) && inv.hasPurchase(sku)) {
                                consumables.add(inv.getPurchase(sku));
                            }
                        }
                    }
                }
                // The product list is delivered only after owned consumables have been consumed
                // and reported.
                consumePurchases(consumables, new Runnable() {
                    @Override
                    public void run() {
                        //All products for delivery
                        ProductData[] productsArray = (ProductData[])products.toArray(new ProductData[0]);
                        listener.onProductsLoaded(productsArray);
                    }
                });

            }
        });
        return true;
    }

    @Override
    public boolean isReady() {
        return setupDone;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean refresh() {
        if (!setupDone) {
            return false;
        }
        // Only SKUs registered by earlier queryProducts calls are examined; onQueryComplete fires
        // after any consumes finish, even when the query failed.
        helper.queryInventoryAsync(new QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
                final List consumables = new ArrayList(8);
                if (result.isSuccess()) {
                    for (String sku : (Set<String>) nonConsumableSkus) {
                        if (inv.hasPurchase(sku)) {
                            listener.onPurchaseUpdated(sku, false);
                        }
                    }
                    for (String sku : (Set<String>) consumableSkus) {
                        if (inv.hasPurchase(sku)) {
                            consumables.add(inv.getPurchase(sku));
                        }
                    }
                }
                consumePurchases(consumables, new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryComplete();
                    }
                });
            }
        });
        return true;
    }
}
