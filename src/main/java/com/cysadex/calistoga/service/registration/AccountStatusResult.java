package com.cysadex.calistoga.service.registration;

final public class AccountStatusResult {
	private final int status;
	private final String secretId;

	public AccountStatusResult(String status, String secretId) {
		// Maps "ok" to 0 and "full" to 2. Any other value, null included, maps to 1.
		this.status = "ok".equals(status) ? 0 : "full".equals(status) ? 2 : 1;
		this.secretId = secretId;
	}

	public final int getStatusCode() {
		return status;
	}

	public final String getSecretId() {
		return secretId;
	}
}
