package com.cysadex.calistoga.service.base;

import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.frontend.dialog.UpgradeDialog;
import com.cysadex.calistoga.util.Logger;

import org.json.JSONObject;

/**
 * Handles a server's "upgrade required" answer (499): asks the user to download a new version.
 */
public final class SessionHandler {
    private final Context context;

    public SessionHandler(Context context) {
        this.context = context;
    }

    /** The reply body may carry "url" (where to download) and "force". */
    public void handleSessionExpired(JSONObject reply, boolean force) {
        handleSessionExpired(reply.optBoolean("force", force), reply.optString("url", null));
    }

    public void handleSessionExpired(boolean force, String url) {
        Logger.info("SessionHandler", "upgrade required, url " + url);
        Intent intent = new Intent(context, UpgradeDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("force", force);
        context.startActivity(intent);
    }
}
