/*
 * Completes an email invite once the user picks an app: points the shared email intent at it, logs
 * an analytics event and starts the intent.
 */
package com.cysadex.calistoga.frontend.activate;

import android.content.ComponentName;
import android.content.Intent;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.dialog.ChooserListener;
import com.cysadex.calistoga.util.ApiKeyValidator;

/**
 * Intent chooser callback for email invites
 * 
 */
final class EmailChooserCallback implements ChooserListener {
    private InviteActivity activity;
    
    EmailChooserCallback(InviteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onComponentChosen(ComponentName name) {
        activity.emailIntent.setComponent(name);
        // The event gets an MD5 hex of the first recipient only; without extras holding an
        // EXTRA_EMAIL entry this line throws.
        String hashedRecipient = ApiKeyValidator.md5Hex( 
            activity.emailIntent.getExtras().getStringArray( Intent.EXTRA_EMAIL ) [0] );
        Analytics.trackEvent( "Invite sent", "method", "Email", "recipient", hashedRecipient );
        activity.activityContext.startActivity( activity.emailIntent );
    }
}
