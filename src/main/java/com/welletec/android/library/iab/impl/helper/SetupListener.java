/*
 * Setup callback; response 0 means billing is supported, any other code means not.
 */
package com.welletec.android.library.iab.impl.helper;

public interface SetupListener {
    void onSetupFinished(BillingResult result);
}
