// Stand-in for the push-messaging (C2DM) registrar, which this machine lacks.
package com.cysadex.calistoga.service.c2dm;

import android.content.Context;

import com.cysadex.calistoga.util.Logger;

/**
 * Nothing is registered, so unregistering only logs.
 */
public final class PushRegistrar {
    private final Context context;

    public PushRegistrar(Context context) {
        this.context = context;
    }

    public void unregister() {
        Logger.info("PushRegistrar", "no push registration to remove for "
                + context.getPackageName());
    }
}
