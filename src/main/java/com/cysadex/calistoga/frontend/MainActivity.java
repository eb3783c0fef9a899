/*
 * Routes each app launch to one of four screens and then closes itself. Accounts are initialized
 * first. If exactly one message service is found, an app-run conversion is recorded and the target
 * is chosen in order: tablet hand-off for devices without a phone radio, the home screen if
 * cellular registration exists, otherwise activation. If the single-service check fails, the
 * multiple-install error screen is shown instead. The time taken by the whole method is logged at
 * the end.
 */
package com.cysadex.calistoga.frontend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.contacts.AccountInitializer;
import com.cysadex.calistoga.frontend.activate.ActivateActivity;
import com.cysadex.calistoga.service.handoff.TabletHandoffActivity;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.MessageServiceQuery;
import com.cysadex.calistoga.util.jumptap.ConversionEvent;
import com.cysadex.calistoga.util.jumptap.ConversionTracker;
import com.alrodor.client.R;

/**
 * This class starts up either the HomeScreenActivity, the ActivateActivity,
 * the tablet hand-off screen or an error screen, depending on whether other
 * installs exist, whether the device is a phone and whether the user has
 * registered. It finishes itself once the next activity has been started.
 */
public class MainActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    // Taken before super.onCreate so the logged startup time covers the framework setup as
	    // well as the routing.
	    long timerStart = SystemClock.elapsedRealtime();

		super.onCreate(savedInstanceState);
		
		if (getResources().getBoolean(R.bool.BRAND_ENABLE_TAPJOY))
		{
		    com.tapjoy.a_2.a(getApplicationContext());
		}

		
		new AccountInitializer(this).initialize();

		MessageServiceQuery query = new MessageServiceQuery(this);
		// Only this branch records the APP_RUN conversion; the multiple-install path records
		// nothing.
		if (query.hasSingleService())
		{
			ConversionTracker tracker = new ConversionTracker(this);
			tracker.recordEvent(ConversionEvent.APP_RUN);	
			
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// PHONE_TYPE_NONE means the device has no telephony radio, so it goes to hand-off
			// whatever its registration state.
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			{
			    Logger.verbose(TAG, "not a phone");
			    startActivity(new Intent(this, TabletHandoffActivity.class));
			}
			else
			{
                RegistrationStore regStore = new RegistrationStore(this);    
                if (regStore.isCellularRegistered())
                {
                    Intent intent = new Intent(this, HomeScreenActivity.class);
                    Intent currIntent = getIntent();
                    String currAction = currIntent.getAction();
                    // The null check comes first because a launch intent may carry no action. For
                    // example, a launch with action com.alrodor.BUTTON_MANAGE adds the manager
                    // title under the "start tab" extra, while a plain launcher start adds
                    // nothing.
                    if (currAction != null && currAction.equals("com.alrodor.BUTTON_MANAGE"))
                    {
                        intent.putExtra("start tab", 
                                        getString(R.string.button_manager_title));
                    }
                    startActivity(intent);
                }
                else
                {
                    startActivity(new Intent(this, ActivateActivity.class));
                }
			}
            
		}
		else
		{
			startActivity(new Intent(this, MultipleInstallActivity.class));
		}
		// Called after every branch so this routing activity leaves the back stack, and Back from
		// the next screen does not return here.
		finish();
		
		// elapsedRealtime is in milliseconds, so the logged figure is milliseconds.
		Logger.info(TAG, "MainActivity startup: " + 
		            (SystemClock.elapsedRealtime() - timerStart));		
	}
	
	@Override
	protected void onDestroy()
	{
	    
        // Gated by the same brand flag as onCreate, so this teardown runs only when the matching
        // setup did.
        if (getResources().getBoolean(R.bool.BRAND_ENABLE_TAPJOY))
        {
            /** Fetch the Tapjoy instance and finalize it.
             */
            com.tapjoy.a_2 taps = com.tapjoy.a_2.a(getApplicationContext());
            taps.finalize(); 
        }
	
	    super.onDestroy();
	}
	
	private static final String TAG = "MainActivity";
}
