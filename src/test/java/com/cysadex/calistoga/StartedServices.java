package com.cysadex.calistoga;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

/**
 * The services the app asked the system to start or bind, as Robolectric records them. The
 * application's start sets some going on its own (the purchase restore, the analytics service),
 * so a test looks for the one its job starts.
 */
public final class StartedServices {
    private StartedServices() {
    }

    /** The next recorded service intent with the given action, skipping others; null if none. */
    public static Intent next(String action) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !action.equals(intent.getAction())) {
        }
        return intent;
    }
}
