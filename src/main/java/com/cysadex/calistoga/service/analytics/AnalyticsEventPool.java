/*
 * Supplies reusable AnalyticsEvent objects through ThreadSafeObjectPool, whose createObject hook
 * builds a new, empty event whenever the pool needs one.
 */
package com.cysadex.calistoga.service.analytics;

import com.cysadex.calistoga.util.ThreadSafeObjectPool;

/** Pool of reusable AnalyticsEvent objects */
final class AnalyticsEventPool extends ThreadSafeObjectPool
{
    private AnalyticsOrchestrator owner;
    AnalyticsEventPool(AnalyticsOrchestrator owner, int max)
    {
        super(10);
        this.owner = owner;
    }

    @Override
    protected final Object createObject()
    {
        return new AnalyticsEvent();
    }
}
