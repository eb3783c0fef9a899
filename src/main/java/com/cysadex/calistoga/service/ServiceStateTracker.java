package com.cysadex.calistoga.service;

/**
 * Tracks the call service's state for its context. Nothing reads it yet; the call state itself
 * lives in ServiceState2.
 */
public final class ServiceStateTracker {
    private final ServiceContext service;

    ServiceStateTracker(ServiceContext service) {
        this.service = service;
    }
}
