/*
 * Mutable product record of four strings, all null until filled in.
 */
package com.welletec.android.library.iab;

/**
 * One product as the engine reads it; BillingControllerImpl fills it from the store's details.
 */
public class ProductData {
    public String mId;
    public String mTitle;
    public String mDescription;
    public String mPrice;
}
