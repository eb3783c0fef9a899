/*
 * Handles broadcasts for the shared page by their type extra. A data message is passed into the
 * page by loading a javascript: url that calls the registered callback with the data as a quoted
 * string. A terminate message closes the page.
 */
package com.cysadex.calistoga.frontend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Passes data from the remote device to the page's registered callback, or
 * closes the page when the remote side terminates.
 */
final class SharedPageReceiver extends BroadcastReceiver {
    private SharedPageActivity pageActivity;

    SharedPageReceiver(SharedPageActivity activity) {
        pageActivity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type"); //$NON-NLS-1$
        Logger.verbose("SharedPageActivity", "msg Type " + type);
        if ("com.alrodor.client.browser.DATA".equals(type)) {
            String data = intent.getStringExtra("data"); //$NON-NLS-1$
            Logger.verbose("SharedPageActivity", "Received data: " + data);

            // escapeJavaScript escapes quotes and backslashes so the data stays one string
            // literal. For example, the data He said "hi" with callback onData gives
            // javascript:onData("He said \"hi\"").
            String call = "javascript:" + pageActivity.callbackName + "(\"" + StringEscapeUtils.escapeJavaScript(data) + "\")";
            Logger.verbose("SharedPageActivity", "call: " + call); //$NON-NLS-1$

            // loadUrl does nothing once the activity's WebView has been released.
            pageActivity.loadUrl(call);
        } else if ("com.alrodor.client.browser.TERMINATE".equals(type)) {
            pageActivity.finish();
        }
    }
}
