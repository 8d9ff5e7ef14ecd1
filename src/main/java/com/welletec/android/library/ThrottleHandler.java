/*
 * Runs a ThrottledAction's work when its message arrives, clearing the issued flag first so that
 * calls made during the work post again.
 */
package com.welletec.android.library;

import android.os.Handler;
import android.os.Message;

class ThrottleHandler
extends Handler {
    ThrottleHandler(ThrottledAction owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        this.owner.reset();
        this.owner.Action();
    }

    final ThrottledAction owner;
}
