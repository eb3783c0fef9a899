package com.cysadex.calistoga.service.registration;

import android.content.Context;
import android.content.Intent;

import com.alrodor.client.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides a means for handling appropriately valid SMS messages.
 *
 */
public final class SmsNonceParser {

    private final Pattern pattern;
    private final Context context;

    /**
     * Constructor
     * 
     * @param context
     *            Context to use.
     */
    public SmsNonceParser(final Context context) {
        this.context = context;
        // The brand regex must have two capture groups: group 1 is the client nonce and group 2
        // the server nonce. With fewer groups, group(2) throws.
        this.pattern = Pattern.compile(context.getString(R.string.BRAND_SMS_REGEX));
    }

    /**
     * This method determines if an appropriately formatted incoming SMS message contains a nonce.
     * If so, it extracts the client and server nonce strings and starts the Registration Service
     * with them. Otherwise, it does nothing.
     * 
     * @param msgBody
     *            Body of the SMS message
     * @return True if the message has been handled, False otherwise.
     */
    public boolean handleSmsMessage(final String msgBody) {
        boolean retval = false;
        Matcher m = pattern.matcher(msgBody);
        // find() matches anywhere in the body, and only the first match is used. Nonces are not
        // checked here; RegistrationManager.handleResponse compares the client nonce with the
        // stored ones.
        if (m.find()) {
            String clientNonce = m.group(1);
            // A group that did not take part in the match yields null. A null client nonce is then
            // ignored by handleResponse.
            String serverNonce = m.group(2);

            Intent svcIntent = new Intent(context, RegistrationService.class);
            svcIntent.putExtra("com.alrodor.CLIENT_NONCE", clientNonce);
            svcIntent.putExtra("com.alrodor.SERVER_NONCE", serverNonce);
            svcIntent.setAction("com.alrodor.REG_RSP");
            context.startService(svcIntent);
            retval = true;
        }
        return retval;
    }

}
