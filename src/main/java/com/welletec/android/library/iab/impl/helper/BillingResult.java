/*
 * Pairs a response code with its message. isSuccess is just response == 0, so every other code,
 * the store's or the helper's, counts as failure: -1005 is not a success.
 */
package com.welletec.android.library.iab.impl.helper;

/**
 * A store response code and its message. 0 is success; negative codes are the helper's own.
 */
public class BillingResult {
    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return this.response;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.response == 0;
    }
}
