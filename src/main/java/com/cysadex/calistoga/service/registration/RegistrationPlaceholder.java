package com.cysadex.calistoga.service.registration;

/**
 * An empty class with no fields, constructors or methods declared.
 */
public final class RegistrationPlaceholder {
}
