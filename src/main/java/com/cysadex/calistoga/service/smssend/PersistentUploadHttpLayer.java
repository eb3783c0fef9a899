package com.cysadex.calistoga.service.smssend;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

import com.cysadex.calistoga.service.base.BaseHttpLayer;

/**
 * HTTP interactions for uploading SMS media to the server.
 *
 */
public final class PersistentUploadHttpLayer extends BaseHttpLayer {
	SmsSendContext service;

	public PersistentUploadHttpLayer(SmsSendContext service) {
		super(service);
		this.service = service;
	}

	/**
	 * Streams exactly length bytes from is as the body and returns the URL from
	 * UploadResponseHandler. The stream is not closed here.
	 */
	public final String upload(String filename, String mimeType, InputStream is, long length) throws IOException {
		Logger.info("SMSSendHttpLayer", "File length:  " + length);
		InputStreamEntity e = new InputStreamEntity(is, length);

		Logger.info("SMSSendHttpLayer", "Post " + mimeType);
		StringBuilder builder = new StringBuilder().append(
				baseUrl).append("persistent/")
				.append("?info=")
				.append(URLEncoder.encode(service.getClientInfo().getDescription()))
				.append("&brand=")
				.append(URLEncoder.encode(service.getString(R.string.BRAND_ID)));
		HttpPost post = new HttpPost(builder.toString());

		post.setHeader("X-Calistoga-Secret-Id", service.getAccount().getSecretId());
		post.setHeader("Content-Type", mimeType);

		// The data-context header is sent only when a filename is given.
		if (filename != null) {
			post.setHeader("X-Calistoga-Data-Context", filename);
		}

		post.setEntity(e);

		UploadResponseHandler handler = new UploadResponseHandler(this, service);

		String url = (String) httpClient.execute(post, handler);

		return url;
	}
}
