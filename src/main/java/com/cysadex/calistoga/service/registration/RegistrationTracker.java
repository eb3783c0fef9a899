package com.cysadex.calistoga.service.registration;

/**
 * Stateless helper created by the registration service.
 */
public final class RegistrationTracker {
}
