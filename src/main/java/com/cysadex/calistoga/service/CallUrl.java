package com.cysadex.calistoga.service;

import com.cysadex.calistoga.util.PhoneNumberUtils2;
import com.alrodor.client.R;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Data used to describe a call engine session: the local and remote numbers,
 * and whether the session is initiated from the local phone or remote.
 */
public final class CallUrl {
    /* The service context. */
    private final ServiceContext service;

    /* Validity, call URL and outside call flag. */
    private final boolean valid;
    private final String url;
    private final boolean outsideCall;

    /* Remote party identity. */
    private final String remoteNumber;

    /* The local identity. */
    private final String localNumber;
    private final boolean incoming;
    private final String sessionId;
    private final String country;

    /**
     * Builds the whole call URL once; every field is final and fixed after construction.
     */
    public CallUrl(ServiceContext service,
                   String localNumber,
                   String remoteNumber,
                   boolean incoming,
                   boolean outsideCall,
                   String sessionId) {
        this.service = service;

        PhoneNumberUtils2 formatter = new PhoneNumberUtils2(this.service);
        country = formatter.getCountryCode(localNumber);
        this.localNumber = localNumber;
        // The remote number is normalised to E.164 using the local number as reference, falling
        // back to the raw value. The local number is kept as given.
        this.remoteNumber = formatter.toE164OrFallback(remoteNumber, localNumber);
        this.incoming = incoming;
        if (sessionId == null) {
            // Without a supplied ID, a random 64-bit value is used as a decimal string, which may
            // carry a leading minus sign.
            this.sessionId = Long.toString(new SecureRandom().nextLong());
        } else {
            this.sessionId = sessionId;
        }

        // Checked against the normalised remote number, so the voicemail test sees the same form
        // that goes into the URL.
        valid = formatter.isNotVoicemailNumber(this.remoteNumber, localNumber);
        this.outsideCall = outsideCall;

        StringBuilder sb = new StringBuilder();

        // The originating party comes first in the path. An outgoing call from 15551230000 to
        // +15557654321 gives "callout/15551230000/%2B15557654321", because '+' is encoded as %2B.
        if (this.incoming) {
            sb.append("callin/").append(URLEncoder.encode(this.remoteNumber)).
                                            append("/").append(URLEncoder.encode(this.localNumber));
        } else {
            sb.append("callout/").append(URLEncoder.encode(this.localNumber)).
                                            append("/").append(URLEncoder.encode(this.remoteNumber));
        }

        sb.append("/?");

        // Capacity 7 covers the six fixed parameters plus the optional call-out mode.
        List<NameValuePair> params = new ArrayList<NameValuePair>(7);
        params.add(new BasicNameValuePair("country", country));
        params.add(new BasicNameValuePair("version", "0.5"));
        params.add(new BasicNameValuePair("info", service.getClientInfo().getDescription()));
        params.add(new BasicNameValuePair("brand",
                                          service.getString(R.string.BRAND_ID)));
        params.add(new BasicNameValuePair("sessionId", this.sessionId));
        params.add(new BasicNameValuePair("capabilities",
                                          service.getCapabilities().buildCapabilitiesString()));
        if (this.outsideCall) {
            params.add(new BasicNameValuePair("calloutmode", "outsidecall"));
        }
        // The parameters are joined with '&' and form the query after "/?".
        sb.append(URLEncodedUtils.format(params, "utf8"));

        url = sb.toString();
    }

    /**
     * Returns the local number, without formatting.
     */
    public String getLocalNumber() {
        return localNumber;
    }

    /**
     * Appends the call engine URL for the specified session to the specified string.
     *
     * @param builder The string builder to append to.
     */
    public void appendTo(StringBuilder builder) {
        builder.append(url);
    }

    /**
     * Returns the E.164 equivalent of the remote number, or the number itself
     * if it can't be converted.
     */
    public String getRemoteNumber() {
        return remoteNumber;
    }

    /**
     * True if this appears to be a valid call, as opposed to a voicemail
     * retrieval.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Indicates whether this is an outside call.
     */
    public boolean isOutsideCall() {
        return outsideCall;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public String getSessionId() {
        return sessionId;
    }
}
