/*
 * Maps URIs under the com.alrodor.provider.history authority to the integer codes
 * HistoryContentProvider switches on. URIs that match no pattern give NO_MATCH.
 */
package com.cysadex.calistoga.service.history;

import android.content.UriMatcher;

final class HistoryUriMatcher extends UriMatcher {
    public final static int CONTACT_ID = 1;
    public final static int CONTACT = 2;
    public final static int APP_ID = 3;
    public final static int APP = 4;
    public final static int APP_BY_CALL_ID = 7;
    public final static int REMOTE_NUM_ID = 5;
    public final static int REMOTE_NUM = 6;

    public HistoryUriMatcher() {
        super(UriMatcher.NO_MATCH);
        addURI("com.alrodor.provider.history",
               "contact",
               CONTACT);
        addURI("com.alrodor.provider.history",
               "contact/#",
               CONTACT_ID);
        addURI("com.alrodor.provider.history",
               "app",
               APP);
        // # matches digits only and * matches any one segment. So app/42 is APP_ID, while
        // app/number/5551234 is APP_BY_CALL_ID and never APP_ID.
        addURI("com.alrodor.provider.history",
               "app/#",
               APP_ID);
        addURI("com.alrodor.provider.history",
               "remoteNumber",
               REMOTE_NUM);
        addURI("com.alrodor.provider.history",
               "remoteNumber/#",
               REMOTE_NUM_ID);

        /* You can query for the apps that were used with a given remote number
         * using a URI path of the form "app/number/<remote number>" */
        addURI("com.alrodor.provider.history",
                "app/number/*",
                APP_BY_CALL_ID);
    }
}
