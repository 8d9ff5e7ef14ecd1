/*
 * Posts work to the thread whose looper was current when the pump was built, for five kinds of
 * request: frame update, deferred-task drain, lifecycle re-check, music start and music stop. Each
 * request method sends its message only if a message of that kind is not already waiting, so
 * bursts of requests collapse into one. handleMessage clears the flag before doing the work, so a
 * request made during the work posts a new message. The pump also posts plain Runnables and edits
 * the shared FatApp.syncTasks list under that list's lock.
 */
package com.welletec.android.library;

import android.os.Handler;
import android.os.Message;

public class MessagePump implements Handler.Callback{

    public MessagePump(FatApp app) {
        this.app = app;
        // Handler(this) binds to the constructing thread's looper and routes messages to
        // handleMessage below.
        this.handler = new Handler(this);
        this.updatePending = false;
        this.drainPending = false;
        this.pausePending = false;
        this.startPending = false;
        this.stopPending = false;
        this.updateMessage = 1;
        this.drainMessage = 2;
        this.pauseMessage = 3;
        this.startMessage = 4;
        this.stopMessage = 5;
    }

    public void requestUpdate(){
        if (!this.updatePending)
        {
            this.updatePending = true;
            this.handler.sendEmptyMessage(this.updateMessage);
        }
    }

    public void postToMainThread(Runnable action)
    {
        this.handler.post(action);
    }

    public void requestDrain(){
        if (!this.drainPending)
        {
            this.drainPending = true;
            this.handler.sendEmptyMessage(this.drainMessage);
        }
    }

    public void addGlobalTask(Runnable action){
        synchronized (FatApp.syncTasks)
        {
            FatApp.syncTasks.add(action);
        }
    }

    public void requestPause(){
        if (!this.pausePending)
        {
            this.pausePending = true;
            this.handler.sendEmptyMessage(this.pauseMessage);
        }
    }

    public void removeGlobalTask(Runnable action){
        synchronized (FatApp.syncTasks)
        {
            FatApp.syncTasks.remove(action);
        }
    }

    public void requestStart(){
        if (!this.startPending)
        {
            this.startPending = true;
            this.handler.sendEmptyMessage(this.startMessage);
        }
    }

    public void requestStop(){
        if (!this.stopPending)
        {
            this.stopPending =true;
            this.handler.sendEmptyMessage(this.stopMessage);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what)
        {
            // The case labels are literals that must match the values set in the constructor;
            // changing one without the other sends messages to the wrong case or to none.
            case 1:
                this.updatePending = false;
                if (this.app.activity != null)
                {
                    this.app.activity.frameUpdate();
                }
                break;
            case 2:
                this.drainPending = false;
                // Runs deferred tasks until the queue is empty, including tasks added while
                // draining.
                for (;;)
                {
                    Runnable r = (Runnable)FatApp.deferredTasks.poll();
                    if (r == null) break;
                    r.run();
                }
                break;
            case 3:
                this.pausePending = false;
                if (this.app.activity != null)
                {
                    this.app.activity.updateLifecycleState();
                }
                break;
            case 4:
                this.startPending = false;
                FatApp.musicFactory.onStartRequested();
                break;
            case 5:
                this.stopPending = false;
                FatApp.musicFactory.onStopRequested();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, and Handler leaves
        // that method empty.
        return false;
    }

    final FatApp app;
    private Handler handler;
    private boolean updatePending;
    private boolean drainPending;
    private boolean pausePending;
    private boolean startPending;
    private boolean stopPending;
    public final int updateMessage ;
    public final  int drainMessage ;
    public final int pauseMessage;
    public final int startMessage;
    public final int stopMessage ;
}
