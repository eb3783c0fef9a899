package com.cysadex.calistoga.service.registration;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumbers;
import com.alrodor.client.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.cysadex.calistoga.service.base.BaseHttpLayer;

/**
 * HTTP interactions for uploading the user's profile.
 */
public final class ProfileUploadHttpLayer extends BaseHttpLayer {
	private RegistrationService2 service;

	/**
	 * Create a new <code>ProfileUploadHttpLayer</code>.
	 *
	 * @param service the <code>RegistrationService</code> controlling registration
	 */
	public ProfileUploadHttpLayer(RegistrationService2 service) {
		super(service);
		this.service = service;
	}
	
	/**
	 * Posts the email and brand to baseUrl + "userbyphone/<normalized phone number>/",
	 * authenticated by the account's secret id header. An IOException from the transport
	 * propagates to the caller.
	 */
	public final StatusResponse uploadProfile(String email) throws IOException {
		String msisdn = service.getAccount().getPhoneNumber();
		String path = new StringBuilder(
				baseUrl).append("userbyphone/").append(
				PhoneNumbers.normalize(msisdn)).append("/").toString();
		Logger.info("ProfileUploadHttpLayer", "Upload profile: " + path);
		HttpPost post = new HttpPost(path);

		//  Add the email address and the brand as body parameters
		List<NameValuePair> p = new ArrayList<NameValuePair>(2);
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("brand", 
		service.getString(R.string.BRAND_ID)));		
		post.setEntity(new UrlEncodedFormEntity(p));

		post.addHeader("X-Calistoga-Secret-Id", service.getAccount().getSecretId());

		// The client is initialised just before use, so httpClient is set when execute runs.
		initHttpClient();
		StatusResponseParser handler = new StatusResponseParser(this, service);
		return (StatusResponse) httpClient.execute(post, handler);
	}
}
