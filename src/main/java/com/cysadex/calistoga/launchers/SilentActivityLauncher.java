/*
 * File-sending launcher whose canConnectDirectly() is false. In normal mode, connect() therefore
 * skips both the auth request and stopHost() and goes straight to connectAndStart().
 */
package com.cysadex.calistoga.launchers;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.cysadex.calistoga.frontend.FrontendContext;

/**
 * A file-sending launcher that never connects directly.
 */
public final class SilentActivityLauncher extends FileSendingLauncher {

    public SilentActivityLauncher(FrontendContext ctx, String id,
        String label, String mime, Drawable icon, String confirm, Intent launchIntent,
        int defaultValue, int sortWeight) {
        super(ctx, id, label, mime, icon, confirm, launchIntent, defaultValue, sortWeight);
    }

    @Override
    protected boolean canConnectDirectly() {
        return false;
    }
}
