package com.cysadex.calistoga.frontend.central;

import android.content.Context;

import com.cysadex.calistoga.settings.ServerConfig;
import com.cysadex.calistoga.util.PhoneNumbers;
import com.alrodor.client.R;

/**
 * Utility class for constructing app store API urls.
 *
 */
public final class AppUrlBuilder {
    private String apiUrl;
    private String queryParams;
    private String number;

    /**
     * Constructor
     * @param context Context to obtain configuration values from
     * @param number Phone number, normalized for the query parameters
     */
    public AppUrlBuilder(Context context, String number) {
        // apiUrl ends in "api/", so path parts are appended without a leading slash.
        this.apiUrl = context.getString(R.string.store_url, ServerConfig.getHostSuffix(context)) + "api/";

        // Starts with "/", so appsUrl gives apiUrl + "apps/?client_id=…&number=…&brand=…".
        this.queryParams =
            "/?client_id=" + context.getString(R.string.BRAND_CLIENTINFO_CLIENT_ID) +
            "&number=" + PhoneNumbers.normalize(number) +
            "&brand=" + context.getString(R.string.BRAND_ID);
        // Kept as given, not normalized, for the feedback path.
        this.number = number;
    }

    /**
     * Get the apps URL
     * @return URL for listing available apps
     */
    public final String appsUrl() {
        return apiUrl + "apps" + queryParams;
    }

    /**
     * Get the feedback URL for the supplied application
     * @param appId App to get feedback for
     * @return URL for the app's feedback
     */
    public final String feedbackUrl(String appId) {
        // For example, appId "42" gives apiUrl + "appfeedback/42/" + number + "/?client_id=…".
        return apiUrl + "appfeedback/" + appId + "/" + this.number + queryParams;
    }
}
