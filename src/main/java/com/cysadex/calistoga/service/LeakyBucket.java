package com.cysadex.calistoga.service;

/**
 * Leaky bucket rate limiter: drains drainRate entries per second and holds
 * at most capacity entries. Thread-safe.
 */
public final class LeakyBucket
{
    private final int drainRate;
    private final int capacity;
    private long lastDrainTime;
    private int count;

    public LeakyBucket(final int drainRate, final int capacity)
    {
        super();
        this.drainRate = drainRate;
        this.capacity = capacity;
    }


    /**
     * Drains the bucket for the time passed and tries to add one entry.
     * @param amount
     * @return 1 if the entry was added, otherwise 0
     */
    public synchronized int consume(int amount)
    {
        long now = System.currentTimeMillis();
        // A zero drain time means the bucket has never been used.
        if (lastDrainTime == 0)
        {
            // First use: just start the clock.
            lastDrainTime = now;
        }
        else
        {
            long msSinceLastDrain = now - lastDrainTime;
            // For example, at 10 per second and 250 ms elapsed, leak = 10 * 250 / 1000 = 2.
            long leak = drainRate * msSinceLastDrain / 1000;
            count -= leak;
            // Clamped at zero, so an idle bucket stores no credit.
            if (count < 0)
            {
                count = 0;
            }

            // Only advance the drain time by the time that was actually drained.
            long leakTimeMillis = 1000 * leak / drainRate;
            lastDrainTime += leakTimeMillis;
        }

        int available = capacity - count;
        if (available > 0)
        {
            count++;
            return 1;
        }
        else
        {
            // count never exceeds capacity, so here available is 0.
            count = capacity;
            return available;
        }
    }


    @Override
    public String toString()
    {
        return "LeakyBucket [mDrainRate=" + drainRate + ", mCapacity=" + capacity + ", mLastDrainTime=" + lastDrainTime
                        + ", mCount=" + count + "]";
    }

}
