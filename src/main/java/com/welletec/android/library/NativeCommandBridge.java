/*
 * Maps integer operation codes to calls on a BillingManager and returns each call's boolean
 * result; an unknown code returns false.
 */
package com.welletec.android.library;

import java.util.ArrayList;
import java.util.List;

class NativeCommandBridge
{
    static private final int kIsReady = 0;
    @SuppressWarnings("unused")
    static private final int kIsAvailable = 1;
    static private final int kHasPending = 2;
    static private final int kBeginQueryInventory = 3;
    static private final int kBeginPurchaseItem = 4;
    static private final int kBeginRestorePurchases = 5;

    final BillingManager target;
    
    NativeCommandBridge( BillingManager owner ) { target = owner; }
    
    /**
     * Returns false for any op outside the switch. For op 3, arg must be a String array: {"x","y"}
     * with arg2 = 5 becomes beginInventoryQuery([x, y], 5), while an empty array skips the query
     * and returns false. Op 4 casts arg to a String, and ops 0, 1, 2 and 5 ignore both arguments.
     */
    @NativeUse
    @SuppressWarnings("unused")
    public boolean dispatchCommand(int op, Object arg, int arg2)
    {
        boolean ok = false;
        switch( op ) {
        case kIsReady:
            ok = target.isReady();
            break;
        case kIsAvailable:
            ok = target.isAvailable();
            break;
        case kHasPending:
            ok = target.hasPending();
            break;
        case kBeginQueryInventory:
        {
            final String[] skuStrings = (String[])arg;
            if( skuStrings.length > 0 ) {            
                List<String> skus = new ArrayList<String>( skuStrings.length );
                for( String s: skuStrings ) skus.add(s);
                ok = target.beginInventoryQuery(skus, arg2);
            }
            break;
        }
        case kBeginPurchaseItem:
        {
            ok = target.beginPurchase((String)arg);
            break;
        }
        case kBeginRestorePurchases:
        {
            ok = target.beginRestore();
            break;
        }
        default:
            break;
        }
        return ok;
    }
    
    public native void a(int code, Object o, boolean result);
    public native String b();
}
