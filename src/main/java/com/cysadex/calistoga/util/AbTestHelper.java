package com.cysadex.calistoga.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Places this client in category A or B of an A/B test, by the device's Android ID: half of the
 * devices are in category B.  A device without an ID is in category A.
 */
public final class AbTestHelper {
    private final String deviceId;

    public AbTestHelper(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return true for a category B client
     */
    public boolean isInAbTestGroup() {
        return deviceId != null && (deviceId.hashCode() & 1) == 1;
    }
}
