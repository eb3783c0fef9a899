package com.cysadex.calistoga.service.smssend;

import com.cysadex.calistoga.service.net.ConflictException;
import com.cysadex.calistoga.service.net.EntityResponseHandler;
import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class UploadResponseHandler extends EntityResponseHandler {

	private PersistentUploadHttpLayer layer;

	UploadResponseHandler(PersistentUploadHttpLayer layer, ServiceContext service) {
		super(service);
		this.layer = layer;
	}

	@Override
	protected final Object parseEntity(HttpEntity entity) {
		String body;
		try {
			// The content type must equal "application/json" exactly, so a value carrying a
			// charset parameter also raises ConflictException.
			if (entity.getContentType() == null || !"application/json".equals(entity.getContentType().getValue())) {
				Logger.warning("SMSSendHttpLayer", "getCorrelator not returning JSON");
				throw new ConflictException();
			}

			
			body = EntityUtils.toString(entity);
			Logger.verbose("SMSSendHttpLayer", body);
			JSONObject allObj = new JSONObject(body);

			String status = allObj.getString("status");

			// The comparison is case sensitive: only "OK" is accepted.
			if (!"OK".equals(status)) {
				Logger.error("SMSSendHttpLayer", "Bad status returned from server");
				throw new IOException("oops");
			}

			String url = allObj.getString("url");
			
			// Settings are updated only after status and url were read, so a rejected upload
			// leaves server settings unchanged.
			layer.service.getServerSettings().update(allObj, false);

			return url;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
