/*
 * Base for the app's web-view activities: the window title comes from the intent's "title" extra,
 * with contact details substituted, both on creation and on each new intent. configureWebView
 * turns on JavaScript and inside-overlay scroll bars, and installs a chrome client that is given
 * this activity. Two dialogs are built here: a confirm dialog (id 1) whose text is the message
 * field, and a geolocation permission dialog (id 2) whose text names the origin field. Both fields
 * are read when a dialog is created and again in onPrepareDialog, so they must be set before the
 * dialog is shown.
 */
package com.cysadex.calistoga.frontend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.cysadex.calistoga.analytics.AnalysedActivity;
import com.cysadex.calistoga.util.ContactUtils;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Base class for shared browser activity code
 */
public class AbstractBrowserActivity extends AnalysedActivity
{
    /**
     * Text of the confirm dialog (id 1). It is read at creation and again before each showing.
     */
    protected String message;
    
    /**
     * Origin that is put into the geolocation permission message of dialog 2.
     */
    String origin;
    GeolocationPermissions.Callback geoCallback;

    public JsResult jsResult;

    /**
     * If the intent specifies a title, substitute contact details into it and use it as the title.
     */
    private void updateTitle(Intent intent)
    {
        String intentTitle = intent.getStringExtra("title");

        // With no "title" extra, the current title is left unchanged.
        if (intentTitle != null)
        {
            String title = ContactUtils.substituteContacts(this, intentTitle);
            
            Logger.verbose("AbstractBrowserActivity", "set title to " + title);
            setTitle(title);
        }
    }

    protected void configureWebView(WebView view)
    {
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        view.getSettings().setJavaScriptEnabled(true);

        view.setWebChromeClient(new BrowserChromeClient(this));
    }
    
    /**
     * Allows derived classes to decide to allow a child window to be opened
     */
    protected boolean allowNewWindow()
    {
        Logger.verbose("AbstractBrowserActivity", "onCreateWindow");
        // Child windows are refused by default. Subclasses override this to return true when they
        // allow them.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        updateTitle(getIntent());
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        
        // Ids other than 1 and 2 are passed to the superclass.
        switch (id)
        {
        case 1: // Confirm dialog
            dialog = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
                .setOnCancelListener(new ConfirmCancelListener(this))
                .create();
            break;

        case 2: // Geo-location permission dialog
            dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.geo_loc_perm_message, origin))
                .setPositiveButton(android.R.string.ok, new BrowserConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelButtonListener(this))
                .setOnCancelListener(new BrowserCancelListener(this))
                .create();
            break;

        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A reused activity takes its title from the new intent as well.
        updateTitle(intent);
    }
    
    /**
     * The framework reuses a dialog after it is first created. Resetting the message here keeps a
     * shown dialog in step with the current message and origin rather than the values at creation
     * time.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog)
    {
        // Update the message.
        switch (id)
        {
        case 1:
            Logger.verbose("AbstractBrowserActivity", "prepare confirm dialog : message:" + message);
            ((AlertDialog) dialog).setMessage(message);
            break;

        case 2:
            Logger.verbose("AbstractBrowserActivity", "prepare geo loc dialog : orign:" + origin);
            ((AlertDialog) dialog).setMessage(getString(R.string.geo_loc_perm_message, origin));
            break;

        default:
        }

        // Runs after the message is set, for every id, including ids this class does not handle.
        super.onPrepareDialog(id, dialog);
    }

}
