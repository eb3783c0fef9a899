package com.cysadex.calistoga.service.registration;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.cysadex.calistoga.service.net.EntityResponseHandler;
import com.cysadex.calistoga.service.base.ServiceContext;

final class AccountStatusResponseHandler extends EntityResponseHandler {

	private RegistrationHttpLayer layer;

	AccountStatusResponseHandler(RegistrationHttpLayer layer, ServiceContext service) {
		super(service);
		this.layer = layer;
	}

	@Override
	protected final Object parseEntity(HttpEntity entity) {
		String body;
		try {				
			body = EntityUtils.toString(entity);
			JSONObject allObj = new JSONObject(body);

			// A missing "account_status" throws. A missing "secret_id" gives null rather than an
			// empty string.
			return new AccountStatusResult(allObj.getString("account_status"),
					                       allObj.optString("secret_id", null));

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
