/*
 * Checked exception for billing errors, with an optional detail message.
 */
package com.welletec.android.library.iab.impl.helper;

public class BillingException extends Exception {
    public BillingException() {
        super();
    }

    public BillingException(String detailMessage) {
        super(detailMessage);
    }
}
