/*
 * Collects touch, accelerometer, orientation and review-response input and forwards it to the
 * Gateway. Touches for the first pointer are sent at once from onTouchEvent. The other three
 * inputs are stored under the object lock by their setters or by the sensor callback, and
 * dispatchPending sends them. It takes and clears each value, so a value is sent at most once, and
 * between dispatches only the latest value of each is kept.
 */
package com.welletec.android.library;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

public class InputDispatcher
implements SensorEventListener
{
    public boolean enabled = true;
    /**
     * Touches and acceleration are forwarded only while accepting is true; touches also need
     * enabled.
     */
    private boolean accepting = true;
    /**
     * Latest reading, or null when none has arrived since the last dispatch; the same sample
     * object is reused until dispatchPending takes it.
     */
    AccelerationSample latestAcceleration = null;
    private boolean touchActive = false;
    private TouchSample lastTouch = null;
    /**
     * -1 means no value is pending; reviewResponse uses the same rule.
     */
    int orientation = -1;
    int reviewResponse = -1;
    /**
     * Subtracted from every touch y sent to the gateway.
     */
    public int yOffset = 0;

    private synchronized AccelerationSample takeAcceleration()
    {
        AccelerationSample a = this.latestAcceleration;
        this.latestAcceleration = null;
        return a;
    }

    private synchronized int takeOrientation()
    {
        int orientation = this.orientation;
        this.orientation = -1;
        return orientation;
    }

    private synchronized int takeReviewResponse()
    {
        int response = this.reviewResponse;
        this.reviewResponse = -1;
        return response;
    }

    public void reset()
    {
    }

    public synchronized void setOrientation(int value)
    {
        this.orientation = value;
    }

    public void setAccepting(boolean value)
    {
        this.accepting = value;
    }

    public boolean onTouchEvent(MotionEvent motion)
    {
        int action = motion.getAction();
        // The pointer index sits in the high bits of the action, and masking leaves the action
        // itself. For ACTION_DOWN, ACTION_MOVE and ACTION_UP the index is 0.
        int index = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        action &= MotionEvent.ACTION_MASK;
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                this.touchActive = true;
                // A new gesture forgets the previous sample, so its first move is never dropped as
                // a duplicate. touchActive is set even when input is not accepted.
                this.lastTouch = null;
                if ((this.accepting) && (this.enabled))
                {
                    TouchSample sample = new TouchSample(this, motion, action);
                    Gateway.inputTouchEvent(sample.timestamp, sample.action, sample.x, sample.y - this.yOffset);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Moves and ups that arrive with no active gesture are dropped.
                if (!this.touchActive) break;
                // A pointer-up for index 0 is treated as a full up; other pointer-ups are
                // ignored.
                if (action == MotionEvent.ACTION_POINTER_UP)
                {
                    if (index == 0) action = MotionEvent.ACTION_UP;
                }
                if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_MOVE))
                {
                    // A move keeps the gesture active; an up or a cancel ends it.
                    this.touchActive = (action == MotionEvent.ACTION_MOVE);
                    if ((this.accepting) && (index == 0) && (this.enabled))
                    {
                        TouchSample sample = new TouchSample(this, motion, action);
                        // A move whose event time equals the last sample's is not sent again; ups
                        // and cancels are always sent.
                        if ((action != MotionEvent.ACTION_MOVE) || (this.lastTouch == null) || (sample.timestamp != this.lastTouch.timestamp))
                        {
                            Gateway.inputTouchEvent(sample.timestamp, sample.action, sample.x, sample.y - this.yOffset);
                        }
                        this.lastTouch = sample;
                    }

                }
                break;
        }
        // Always returns true, consuming the event.
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Sends each pending value once, in the order acceleration, orientation, review response. The
     * takes run under the lock, but the gateway calls do not.
     */
    public void dispatchPending()
    {
        AccelerationSample a = takeAcceleration();
        if (a != null)
        {
            Gateway.inputAccelerometerUpdate(a.gravityX, a.gravityY, a.gravityZ);
        }
        int orientation = takeOrientation();
        if (orientation >= 0)
        {
            Gateway.inputDeviceOrientationChange(orientation);
        }
        int response = takeReviewResponse();
        if (response >= 0)
        {
            Gateway.inputResponseToAskForReview(response);
        }
    }

    public synchronized void setReviewResponse(int response)
    {
        this.reviewResponse = response;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event)
    {
        if ((!this.accepting) || (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER))
        {
            return;
        }

        if (this.latestAcceleration == null)
        {
            this.latestAcceleration = new AccelerationSample(this);
        }

        float[] values = event.values;

        // Readings are negated and divided by standard gravity, so 9.80665 on z becomes -1.0.
        this.latestAcceleration.gravityX = -(values[0] / SensorManager.STANDARD_GRAVITY);
        this.latestAcceleration.gravityY = -(values[1] / SensorManager.STANDARD_GRAVITY);
        this.latestAcceleration.gravityZ = -(values[2] / SensorManager.STANDARD_GRAVITY);
    }
}
