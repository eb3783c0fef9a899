package com.cysadex.calistoga.service;

import com.cysadex.calistoga.util.Logger;

/**
 * Doubling retry delay, from one second up to ten seconds.
 */
public final class Backoff
{
    private int delayMillis = 1000;


    public void reset()
    {
        delayMillis = 1000;
    }


    /**
     * @return true once the delay has reached four seconds
     */
    public boolean doubleDelay()
    {
        // From a reset the delays are 2 s, 4 s, 8 s, then 10 s, where they stay.
        delayMillis *= 2;
        if( delayMillis >= 10 * 1000)
        {
            delayMillis = 10 * 1000;
        }
        // After a reset, the first call returns false and every later call returns true.
        return delayMillis >= 4 * 1000;
    }

    public void sleep()
    {
        try
        {
            Logger.verbose("Backoff", "Sleep for " + delayMillis);
            Thread.sleep(delayMillis);
        }
        catch (InterruptedException e)
        {
            // The interrupt is logged and swallowed, and the thread's interrupt flag is not set
            // again.
            Logger.verbose("Backoff", "backoff interruped " + Thread.interrupted(), e);
        }
    }

}
