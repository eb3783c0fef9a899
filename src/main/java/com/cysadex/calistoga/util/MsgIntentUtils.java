package com.cysadex.calistoga.util;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Class to generate intents used for task messages.
 *
 */
public final class MsgIntentUtils {
    static public IntentFilter createMsgIntentFilter(String mimeType) {
        IntentFilter filter = new IntentFilter("com.alrodor.MSG");
        addMimeType(filter, mimeType);

        return filter;
    }

    static public void addMimeType(IntentFilter filter, String mimeType) {
        try {
            // The filter type becomes "x-alrodor/" plus mimeType. A malformed type is logged, and
            // this call then adds no data type.
            filter.addDataType("x-alrodor/" + mimeType);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Logger.error("MsgIntentUtils",  "Bad mime type " + mimeType, e);
        }
    }


    static public Intent createMsgIntent(String type) {
        Intent msg = new Intent("com.alrodor.MSG");
        // Uses the same "x-alrodor/" prefix as the filters, so that the intent can match them.
        msg.setType("x-alrodor/" + type);
        return msg;
    }
}
