package com.cysadex.calistoga.service.registration;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.service.base.BaseHttpLayer;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;
import com.cysadex.calistoga.util.SecretStore;
import com.alrodor.client.R;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;

/**
 * HTTP layer for getting registration information.
 */
public final class RegistrationHttpLayer extends BaseHttpLayer {
    final RegistrationContext context;
    private final String apiKey;

    /**
     * Constructor.
     * 
     * @param context
     *            the activity context from which the registration was started.
     */
    public RegistrationHttpLayer(final RegistrationContext context) {
        super(context);

        this.context = context;
        // The key bytes are turned into text with the platform default charset.
        // requestRegistration sends the result URL-encoded as api_key.
        byte[] rawKey = SecretStore.getInstance(
                context.getApplicationContext()).getPrimaryKey();
        apiKey = new String(rawKey);
    }

    /**
     * Maps a registration status reported by the server to a user-visible message.
     * 
     * @param layer the layer whose context supplies the strings
     * @param status the status reported by the server
     * @return the message for the status
     */
    static String describeStatus(final RegistrationHttpLayer layer, final String status) {
        // Static, so the layer is passed in explicitly. Only "full" and "backoff" get their own
        // message; any other status, including null, maps to the generic failure text.
        if ("full".equals(status)) {
            return layer.context.getString(R.string.reg_status_full);
        } else if ("backoff".equals(status)) {
            return layer.context.getString(R.string.reg_status_backoff);
        }
        return layer.context.getString(R.string.reg_status_failed);
    }

    private String getDeviceInfo() {
        return context.getClientInfo().getDescription();
    }

    /**
     * Request registration details for emulator.
     * 
     * @return AccountStatusResult
     * @throws IOException
     *             if there is a problem requesting data from the server.
     */
    public final AccountStatusResult fetchEmulatorSecret() throws IOException {
        // Paths are appended directly to baseUrl, so baseUrl must end with "/" for "get_emu/" to
        // form a separate path segment.
        StringBuilder urlB = new StringBuilder(baseUrl).append("get_emu/");
        String url = urlB.toString();
        Logger.info("RegistrationHttpLayer", "Get emulator secret ID and number from: " + url);

        HttpGet httpGet = new HttpGet(url);
        // Unlike the other two requests, prepareRequest() is not called here, and
        // AccountStatusResponseHandler parses the reply.
        AccountStatusResponseHandler handler = new AccountStatusResponseHandler(this, context);

        AccountStatusResult result =
                (AccountStatusResult) httpClient.execute(httpGet, handler);

        return result;
    }

    /**
     * Retrieve the secret_id, displayed number Complete the activation.
     * 
     * @param serverNonce the server nonce
     * @return the result of the registration
     * @throws IOException if there is a problem with the http request
     */
    public final AccountStatusResult confirmRegistration(final String serverNonce) throws IOException {
        // URL shape: baseUrl + "validate/" + serverNonce + "/?info=" + encoded device info. The
        // server nonce is appended as received, without encoding.
        StringBuilder urlB = new StringBuilder(baseUrl)
                .append("validate/")
                .append(serverNonce)
                .append("/")
                .append("?info=" + URLEncoder.encode(getDeviceInfo()));
        String url = urlB.toString();

        Logger.info("RegistrationHttpLayer", "Confirm registration: " + url);

        HttpGet httpGet = new HttpGet(url);

        prepareRequest();
        AccountStatusResponseParser handler = new AccountStatusResponseParser(this, context);

        AccountStatusResult result = (AccountStatusResult) httpClient.execute(httpGet, handler);

        return result;
    }

    /**
     * Obtain the client and server nonces, and the local number.
     * 
     * @param clientNonce the client nonce to use
     * @param localNumber the number to request to receive the SMS on. Can be null.
     * @return the result
     * @throws IOException if an exception occurs requesting the nonce
     */
    public final RegistrationResult requestRegistration(final String clientNonce,
            final String localNumber) throws IOException {
        // URL shape:
        // register/<clientNonce>[/<number>]/?api_key=..&country=..&info=..&brand=..&smsformat=httpurl.
        // The number segment is left out when localNumber is null.
        StringBuilder urlB = new StringBuilder(baseUrl).
                append("register/").
                append(clientNonce);
        if (localNumber != null) {
            // URLEncoder turns "+44 20" into "%2B44+20", so a leading plus survives as %2B.
            urlB.append("/").
                    append(URLEncoder.encode(localNumber));
        }
        urlB.append("/?api_key=").
                append(URLEncoder.encode(apiKey)).
                append("&country=");
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String cISO = tm.getSimCountryIso();
        // When the SIM reports no country, StringBuilder appends the text "null" as the country
        // value.
        if (cISO != null) {
            // The code is upper-cased before normalization, which also takes the SIM operator code
            // into account.
            cISO = cISO.toUpperCase();
            String op = tm.getSimOperator();
            cISO = PhoneNumberUtils2.normalizeCountryIso(cISO, op);
        }
        urlB.append(cISO).
                append("&info=").
                append(URLEncoder.encode(getDeviceInfo())).
                append("&brand=").
                append(URLEncoder.encode(context.getString(R.string.BRAND_ID))).
                append("&smsformat=httpurl");
        String url = urlB.toString();

        // Logs only the base URL, number and nonce, not the full query string.
        Logger.info("RegistrationHttpLayer", "Get registration info from " + baseUrl + " for "
                + localNumber + " with " + clientNonce);

        HttpGet httpGet = new HttpGet(url);

        prepareRequest();
        NonceResponseHandler handler = new NonceResponseHandler(this, context);

        // The cast relies on NonceResponseHandler returning a RegistrationResult.
        RegistrationResult result = (RegistrationResult) httpClient.execute(httpGet, handler);

        return result;
    }

}
