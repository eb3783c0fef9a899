package com.cysadex.calistoga.service.registration;

import com.cysadex.calistoga.settings.OperationResult;

/**
 * <code>RegistrationResult</code> holds either the registration details or
 * an error message.
 */
public final class RegistrationResult extends OperationResult {
	/**
	 * Success form, carrying the nonce and SMS number.
	 */
	public RegistrationResult(RegistrationInfo reg) {
		super(reg);
	}
	
	/**
	 * Failure form, carrying the message from layer.getErrorMessage.
	 */
	public RegistrationResult(String error) {
		super(error);
	}
}
