/*
 * Creates the billing controller implementation, passing the listener and the payload string,
 * which the controller uses as its purchase-payload prefix.
 */
package com.welletec.android.library.iab.impl;

import com.welletec.android.library.iab.BillingController;
import com.welletec.android.library.iab.BillingListener;

public final class BillingControllerFactory {

    public static BillingController create(BillingListener listener, String payload) {
        return new BillingControllerImpl(listener, payload);
    }
}
