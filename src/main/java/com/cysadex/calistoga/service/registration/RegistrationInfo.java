package com.cysadex.calistoga.service.registration;

/**
 * Class representing an SMS registration response.
 *
 */
public final class RegistrationInfo {
    /**
     * Immutable. startRegistration stores the server nonce and sends "validate <serverNonce>" by
     * SMS to phoneNumber.
     */
    final private String serverNonce;
    final private String phoneNumber;

    /**
     * Constructor.
     * 
     * @param serverNonce the server nonce for the response
     * @param phoneNumber the phone number the server wishes to receive the SMS
     */
    public RegistrationInfo(final String serverNonce, final String phoneNumber) {
        this.serverNonce = serverNonce;
        this.phoneNumber = phoneNumber;
    }

    /**
     * @return the phone number to which the SMS containing the validate request should be
     *         sent
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @return the server nonce
     */
    public String getServerNonce() {
        return serverNonce;
    }

}
