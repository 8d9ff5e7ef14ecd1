/*
 * Coalesces issue calls: the first call posts a message, and later calls do nothing until the
 * handler runs Action, so three quick issues give one run.
 */
package com.welletec.android.library;

public abstract class ThrottledAction {
   private boolean mIssued = false;
   private ThrottleHandler mHandler = new ThrottleHandler(this);

   final synchronized void reset() {
      mIssued = false;
   }

   public abstract void Action();

   public synchronized void issue() {
      if(!mIssued) {
         mHandler.sendEmptyMessage(1);
      }

      mIssued = true;
   }
}
