/*
 * Launcher that starts launchIntent as an activity and confirms with a null intent. It counts as
 * able to connect directly only when a MIME type was supplied, which decides whether connect()
 * goes through the trust check. getMimeTypes() returns null whatever addMimeType() stored.
 */
package com.cysadex.calistoga.launchers;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.cysadex.calistoga.frontend.FrontendContext;

import java.util.Set;

public final class DirectActivityLauncher extends AbstractLauncher {

    public DirectActivityLauncher(FrontendContext ctx, String id,
        String label, String mime, Drawable icon, String confirm, Intent launchIntent,
        int defaultValue, int sortWeight) {
        super(ctx, id, label, mime, icon, confirm, launchIntent, defaultValue, sortWeight);
    }

    @Override
    protected void doConfirm() {
        confirmIntent(null);
    }

    @Override
    protected void connectAndStart() {
        context.refreshHost();
        Intent intent = launchIntent;
        if(intent != null) {
            // The host dialog is shown before the activity is started; launchDirect() starts it
            // without the dialog or refresh.
            context.showHostDialog();
            context.startActivity(intent);
        }
    }

    @Override
    protected boolean canConnectDirectly() {
        return mimeType != null;
    }

    @Override
    protected void launchDirect() {
        Intent intent = launchIntent;
        if(intent != null) {
            context.startActivity(intent);
        }
    }

    @Override
    protected Set getMimeTypes() {
        return null;
    }
}
