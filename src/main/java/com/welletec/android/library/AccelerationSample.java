/*
 * Holds one accelerometer reading, negated and scaled to standard gravity, for the dispatcher that
 * created it.
 */
package com.welletec.android.library;

public class AccelerationSample
{
    public float gravityX;
    public float gravityY;
    public float gravityZ;
    final InputDispatcher owner;

    public AccelerationSample(InputDispatcher owner)
    {
        this.owner = owner;
    }
}
