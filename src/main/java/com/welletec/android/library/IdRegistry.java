/*
 * Hands out positive int ids for objects and maps ids back to objects, skipping ids still in use.
 */
package com.welletec.android.library;

import android.util.SparseArray;

public class IdRegistry {

    protected SparseArray objects;
    protected int nextId;

    public IdRegistry(){
        this.objects = new SparseArray(64);
        this.nextId =0;
    }

    /**
     * Ids start at 1. After Integer.MAX_VALUE the increment wraps to a negative value and restarts
     * at 1, and any id still registered is skipped.
     */
    public int register(Object obj){
        do{
            this.nextId++;
            if (this.nextId < 0)
            {
                this.nextId = 1;
            }
        }
        while (this.objects.indexOfKey(this.nextId) >= 0);
        this.objects.put(this.nextId, obj);
        return this.nextId;
    }

    public void unregister(int id){
        this.objects.delete(id);
    }

    /**
     * An id that is not registered gives null.
     */
    public Object get(int id){
        return this.objects.get(id);
    }

}
