package com.cysadex.calistoga.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Places this client in category A or B of an A/B test.  The category is drawn once and kept.
 */
public final class AbTestHelper {
    private final SharedPreferences prefs;

    public AbTestHelper(Context context) {
        prefs = context.getSharedPreferences("AbTest", Context.MODE_PRIVATE);
    }

    /**
     * @return true for a category B client
     */
    public boolean isInAbTestGroup() {
        if (!prefs.contains("category B")) {
            prefs.edit().putBoolean("category B", new Random().nextBoolean()).commit();
        }
        return prefs.getBoolean("category B", false);
    }
}
