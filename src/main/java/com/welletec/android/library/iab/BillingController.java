/*
 * Defines the in-app billing operations a caller drives: set up against an activity, forward
 * activity results, query products, purchase, refresh, and release the connection.
 */
package com.welletec.android.library.iab;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface BillingController {
    void setUp(Activity activity, int requestCode, String requestPrefix);

    void dispose();

    void handleActivityResult(Activity activity, int requestCode, int responseCode, Intent data);

    boolean queryProducts(List skus, int nonConsumablesCount);
    boolean refresh();
    boolean purchase(String sku);

    boolean isReady();
    boolean isSupported();
}
