/*
 * Launcher whose target is a service: it confirms with a null intent and passes null as its MIME
 * type. Because canConnectDirectly() is always false, connect() in normal mode goes straight to
 * connectAndStart().
 */
package com.cysadex.calistoga.launchers;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.cysadex.calistoga.frontend.FrontendContext;

/**
 * Launch a service to fulfill the intent.
 */
public final class ServiceLauncher extends AbstractLauncher {

    public ServiceLauncher(FrontendContext ctx, String id, String label,
        Drawable icon, String confirm, Intent launchIntent, int defaultValue,
        int sortOrder) {
        super(ctx, id, label, null, icon, confirm, launchIntent,
            defaultValue, sortOrder);
    }

    @Override
    protected void doConfirm() {
        confirmIntent(null);
    }

    @Override
    protected void connectAndStart() {
        // The host is refreshed before the service starts; launchDirect() starts the same intent
        // without refreshing.
        context.refreshHost();
        context.startService(launchIntent);
    }

    @Override
    protected boolean canConnectDirectly() {
        return false;
    }

    @Override
    protected void launchDirect() {
        context.startService(launchIntent);
    }
}
