/*
 * Checked exception that carries a BillingResult. Every constructor funnels into the last one,
 * which uses the result's message as the exception message and keeps the result for getResult.
 */
package com.welletec.android.library.iab.impl.helper;

public class BillingResultException extends Exception {
    BillingResult result;

    public BillingResultException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public BillingResultException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public BillingResultException(BillingResult result) {
        this(result, null);
    }

    public BillingResultException(BillingResult result, Exception cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }

    public BillingResult getResult() {
        return this.result;
    }
}
