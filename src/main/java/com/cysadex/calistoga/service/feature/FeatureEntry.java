/*
 * Pairs a Feature with an int timeout in package-visible fields.
 */
package com.cysadex.calistoga.service.feature;

public final class FeatureEntry
{
    Feature feature;
    int timeout;
    
    public FeatureEntry(Feature feature, int timeout)
    {
        this.feature = feature;
        this.timeout = 10000;
    }
}
