/*
 * Lets FeatureManager mark itself changed and notify its observers in one call.
 */
package com.cysadex.calistoga.service.feature;

import com.cysadex.calistoga.util.Logger;

import java.util.Observable;

/**
 * A very simple subclass of Java's Observable object, which just
 * provides a method to notify observers (with extra tracing).
 * Used by FeatureManager.
 */
final class FeatureObservable extends Observable
{
    @SuppressWarnings("unused")
    private FeatureManager featureManager;

    FeatureObservable(FeatureManager featureManager)
    {
        this.featureManager = featureManager;
    }

    public final void notifyChanged()
    {
        // Mark as changed and notify observers, with tracing
        Logger.verbose("FeatureMap", "Notifying observers");
        // java.util.Observable ignores notifyObservers unless the changed flag is set first;
        // notifyObservers clears the flag before calling the observers.
        setChanged();
        notifyObservers();
    }
}
