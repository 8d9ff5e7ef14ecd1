package com.welletec.android.library;

/**
 * Marks what the native engine calls, so it is not taken for unused.
 */
public @interface NativeUse {
}
