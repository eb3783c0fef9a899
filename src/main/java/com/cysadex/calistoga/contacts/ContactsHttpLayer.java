package com.cysadex.calistoga.contacts;

import com.cysadex.calistoga.http.JsonStringEntity;
import com.cysadex.calistoga.service.base.BaseHttpLayer;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.SecretStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An http layer class for querying local contacts against the API to see if any
 * local contacts have alrodor.
 * Checks if any of the locally stored phone numbers are known
 * to alrodor - i.e. the people who have signed up and are using the app.
 */
public final class ContactsHttpLayer extends BaseHttpLayer
{
    /**
     * Instantiates a class for querying phone numbers against the API.
     * 
     * @param service the contacts service
     */
    public ContactsHttpLayer(ContactsService service)
    {
        super(service);
        this.service = service;

        // Build up the URL for performing API-calling networking.
        // The URL is the same for every request.
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        urlBuilder.append("querycaps/?");

        ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
        // The key bytes become a String in the platform default charset.
        qparams.add(new BasicNameValuePair("api_key", new String(SecretStore.getInstance(service.getApplicationContext()).getPrimaryKey())));
        qparams.add(new BasicNameValuePair("version", "0.5"));
        qparams.add(new BasicNameValuePair("info", service.getClientInfo().getDescription()));

        // Names and values are form-encoded, so a space in the client description becomes "+".
        urlBuilder.append(URLEncodedUtils.format(qparams, "utf8"));
        this.url = urlBuilder.toString();
    }

    public final JSONArray checkNumbers(Collection<String> phoneNumbers, String countryCode) throws JSONException, IOException
    {
        // Body shape: {"country": countryCode, "phone_numbers": [ ...each number as given... ]}.
        JSONObject jsonObject = new JSONObject()
                .put("country", countryCode)
                .put("phone_numbers", new JSONArray(phoneNumbers));
        HttpPost httpPost = new HttpPost(this.url);
        httpPost.addHeader("X-Calistoga-Secret-Id", service.getAccount().getSecretId());
        try {
            httpPost.setEntity(new JsonStringEntity(jsonObject.toString()));
        } catch (UnsupportedEncodingException e) {
            Logger.error("ContactsHttpLayer", "checkNumbers", e);
        }
        ContactsJsonHandler responseHandler = new ContactsJsonHandler(this, service);

        // The response handler determines the parsed result; network failures surface as
        // IOException.
        return (JSONArray) httpClient.execute(httpPost, responseHandler);
    }

    private final ContactsService service;
    private final String url;
}
