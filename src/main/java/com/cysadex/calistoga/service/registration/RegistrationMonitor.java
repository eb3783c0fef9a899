package com.cysadex.calistoga.service.registration;

/**
 * Stateless helper created by the registration context.
 */
public final class RegistrationMonitor {
}
