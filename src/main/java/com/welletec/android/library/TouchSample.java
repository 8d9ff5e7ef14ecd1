/*
 * Captures one touch for the pointer with id 0: the event time in seconds (5250 ms gives 5.25) and
 * the pointer's x and y, or 0 for both when that pointer is absent from the event.
 */
package com.welletec.android.library;

import android.view.MotionEvent;

public class TouchSample {
   final InputDispatcher owner;
   final float timestamp;
   final int action;
   final float x;
   final float y;

   TouchSample(InputDispatcher owner, MotionEvent event, int action) {
      this.owner = owner;
      this.timestamp = event.getEventTime() / 1000.0F;
      this.action = action;
      int pointerIndex = event.findPointerIndex(0);
      if(pointerIndex != -1) {
         this.x = event.getX(pointerIndex);
         this.y = event.getY(pointerIndex);
      } else {
         this.x = 0.0F;
         this.y = 0.0F;
      }

   }
}
