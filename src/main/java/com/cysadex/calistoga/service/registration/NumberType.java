package com.cysadex.calistoga.service.registration;

/**
 * Defines all the types of number supported.
 */
public enum NumberType {
    /**
     * Ordinals index RegistrationStore's array and names suffix its files; renaming loses stored
     * data.
     */
    CELLULAR,
    VOIP
}
