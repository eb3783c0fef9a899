/*
 * Shows the host application's label and icon, and on each resume checks whether any service
 * handles the com.alrodor.SEND_MSG action. When one does and an activity resolves for
 * com.alrodor.BUTTON_MANAGE, it starts that activity as a new task and finishes; otherwise it
 * fills the message text and the action button with the ready or install strings.
 * launchAlrodorMarket and onQuitPressed take a View, the signature a layout onClick handler needs.
 */
package com.alrodor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Checks whether Alrodor is installed and forwards on to the manage
 * activity when it is available.
 *
 */
public class AlrodorInstallCheckActivity extends Activity {
    
    /**
     * Static, so it is built on the first resume and reused by every later instance of this
     * activity.
     */
    private static Intent queryIntent;
    
    public void launchAlrodorMarket(View view) {
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.alrodor.client"));
        
        // start a new top level task
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(market);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Must follow requestWindowFeature, which the platform accepts only before content is set.
        setContentView(LayoutIds.installCheckLayout);
        
        PackageManager packageManager = getPackageManager();
        ApplicationInfo appInfo = getApplicationInfo();
        CharSequence appNameCharSequence = packageManager.getApplicationLabel(appInfo);
        // A null label is shown as an empty string.
        String applicationName = appNameCharSequence != null ? appNameCharSequence.toString() : "";
        
        // show the application name
        TextView appnameTextView = (TextView) findViewById(WidgetIds.appName);
        appnameTextView.setText(applicationName);
        
        Drawable appIcon = packageManager.getApplicationIcon(appInfo);
        
        ImageView appIconView = (ImageView) findViewById(WidgetIds.appIcon);
        appIconView.setImageDrawable(appIcon);
    }
    
    public void onQuitPressed(View v) {
        finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Running the check in onResume rather than onCreate means that coming back to this screen
        // after an install re-evaluates it.
        PackageManager packageManager = getPackageManager();
        
        if (queryIntent == null)
            queryIntent = new Intent("com.alrodor.SEND_MSG");
        
        // Any matching service counts as installed; flags 0 adds no extra match options.
        boolean installed = packageManager.queryIntentServices(queryIntent, 0).size() > 0;
        
        if (installed) {
            final Intent alrodorManage = new Intent("com.alrodor.BUTTON_MANAGE");
            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(alrodorManage, 0);
            
            // does button manage resolve (may not be installed yet)?
            if (activities != null && activities.size() > 0) {
                try {
                    // start up as a new top level task
                    alrodorManage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(alrodorManage);
                    // Finishing after the start removes this screen so back does not return to it;
                    // if startActivity throws, finish is skipped and the screen stays.
                    finish();
                } catch (Exception e) {
                    // don't allow this to crash us if there is some problem.
                }
            } else {
                // show ready message
                final TextView messageTextView = (TextView) findViewById(WidgetIds.message);
                // Reached when the service exists but the manage activity does not resolve.
                messageTextView.setText(ViewIds.readyMessage);
                final Button btn = (Button) findViewById(WidgetIds.actionButton);
                btn.setText(ViewIds.marketButtonLabel);
            }
        } else {
            // show install message
            final TextView messageTextView = (TextView) findViewById(WidgetIds.message);
            messageTextView.setText(ViewIds.installMessage);
            final Button btn = (Button) findViewById(WidgetIds.actionButton);
            btn.setText(ViewIds.marketButtonLabel);
        }
    }
    
}
