/*
 * Formats a contact as SMS text: the receiver's name, then one label:number line per phone number,
 * then a closing text from resources. Each label is chosen from the number's contact type, and a
 * fallback line stands in when there are no numbers.
 */
package com.cysadex.calistoga.launchers.plugins;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.alrodor.client.R;

import java.util.List;

/**
 * Build the SMS text listing a contact's name and phone numbers.
 */
public final class SmsMessageBuilder {
    /**
     * The two lists are read in parallel by index: phoneNumbers holds Strings and numberTypes
     * holds Integers. numberTypes must be at least as long as phoneNumbers, or get throws.
     */
    SmsMessageBuilder(String receiverName, List phoneNumbers, List numberTypes) {
        this.receiverName = receiverName;
        this.phoneNumbers = phoneNumbers;
        this.numberTypes = numberTypes;
    }

    /**
     * Example: name "Ann" with one mobile number "555" gives "Ann\n", then the mobile label,
     * ":555\n", then the sms_alrodor text.
     */
    public final String buildMessage(Context context) {
        StringBuilder message = new StringBuilder();
        message.append(receiverName).append('\n');
        for (int i = 0; i < phoneNumbers.size(); ++i) {
            // Any type other than mobile, home or work, a custom type for instance, gets the
            // unknown label.
            int type = ((Integer)numberTypes.get(i)).intValue();
            int typeText;
            if (type == Phone.TYPE_MOBILE) {
                typeText = R.string.sms_phone_mob;
            } else if (type == Phone.TYPE_HOME) {
                typeText = R.string.sms_phone_home;
            } else if (type == Phone.TYPE_WORK) {
                typeText = R.string.sms_phone_work;
            } else {
                typeText = R.string.sms_phone_unknown;
            }

            message.append(context.getString(typeText));
            message.append(':');
            message.append((String)phoneNumbers.get(i)).append('\n');
        }
        // With an empty list the loop adds nothing, so "Ann" gives "Ann\n", then the no-numbers
        // text and "\n", then the closing text, which has no trailing newline.
        if (phoneNumbers.size() == 0) {
            message.append(context.getString(R.string.sms_no_numbers)).append('\n');
        }
        message.append(context.getString(R.string.sms_alrodor));
        return message.toString();
    }

    private String receiverName;

    private List phoneNumbers;
    private List numberTypes;
}
