package com.cysadex.calistoga.frontend.without;

/**
 * Holds no state; an instance is useful only for its identity.
 */
public final class NoOpLock {

}
