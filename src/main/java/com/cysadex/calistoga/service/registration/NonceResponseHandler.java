package com.cysadex.calistoga.service.registration;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.cysadex.calistoga.service.net.EntityResponseHandler;
import com.cysadex.calistoga.service.base.ServiceContext;

/**
 * Parses a registration JSON response into a RegistrationResult. Server settings in the body are
 * applied before the status is examined, so they take effect even when the status is an error.
 */
final class NonceResponseHandler extends EntityResponseHandler {

	private RegistrationHttpLayer layer;

	NonceResponseHandler(RegistrationHttpLayer layer, ServiceContext service) {
		super(service);
		this.layer = layer;
	}

	@Override
	protected final Object parseEntity(HttpEntity entity) {
		String body;
		try {
			body = EntityUtils.toString(entity);
			JSONObject allObj = new JSONObject(body);
			layer.context.getServerSettings().update(allObj, false);

			// A missing "status" throws, and the exception is rethrown below.
			String status = allObj.getString("status");

			if ("ok".equals(status)) {
				// optString yields an empty string, not null, for a missing nonce or sms_number.
				return new RegistrationResult(new RegistrationInfo(allObj.optString("nonce"), allObj.optString("sms_number")));
			}

			return new RegistrationResult(RegistrationHttpLayer.describeStatus(layer, status));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
