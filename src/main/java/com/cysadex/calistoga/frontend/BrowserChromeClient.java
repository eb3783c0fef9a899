/*
 * Bridges WebView chrome events to the owning browser activity. For prompts, it first stores the
 * request's details in the activity's fields and then asks the activity to show a managed dialog,
 * so the dialog code reads those fields to answer the pending callback. New-window requests are
 * decided by the activity, and each received page title becomes the activity title.
 */
package com.cysadex.calistoga.frontend;

import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChrome client for the Browser
 */
final class BrowserChromeClient extends WebChromeClient {
    /**
     * The associated activity
     */
    private AbstractBrowserActivity activity;

    /**
     * Constructor
     * 
     * @param activity
     *            The associated activity
     */
    BrowserChromeClient(AbstractBrowserActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.webkit.WebChromeClient#onCreateWindow(android.webkit.WebView,
     * boolean, boolean, android.os.Message)
     */
    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
            Message resultMsg) {
        // The activity's answer is returned as is: under the WebChromeClient contract, true means
        // the host creates the window and must send resultMsg, and false refuses the request.
        return activity.allowNewWindow();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.webkit.WebChromeClient#onGeolocationPermissionsHidePrompt()
     */
    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        // Hiding can be requested when the dialog was never shown; dismissDialog then throws
        // IllegalArgumentException, which is swallowed so the hide request does nothing.
        try {
            // Geolocation permission dialog
            activity.dismissDialog(2);
        } catch (IllegalArgumentException e) {
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.webkit.WebChromeClient#onGeolocationPermissionsShowPrompt(java
     * .lang.String, android.webkit.GeolocationPermissions.Callback)
     */
    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Origin and callback must be stored before showDialog, because the dialog needs them to
        // grant or deny the permission; a second prompt that arrives before the first is answered
        // overwrites both.
        activity.origin = origin;
        activity.geoCallback = callback;
        activity.showDialog(2);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.webkit.WebChromeClient#onJsConfirm(android.webkit.WebView,
     * java.lang.String, java.lang.String, android.webkit.JsResult)
     */
    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        activity.message = message;
        activity.jsResult = result;
        // JavaScript confirmation dialog
        activity.showDialog(1);
        // Returning true tells WebView this client handles the confirm; the stored JsResult must
        // later be confirmed or cancelled, or the page's script stays blocked.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.webkit.WebChromeClient#onReceivedTitle(android.webkit.WebView,
     * java.lang.String)
     */
    @Override
    public final void onReceivedTitle(WebView view, String title) {
        activity.setTitle(title);
    }
}
