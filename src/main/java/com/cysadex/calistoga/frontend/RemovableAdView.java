/*
 * An ad banner that decides once, in its constructor, whether to show and load an ad. It stays
 * hidden when the static disable flag is set or some activity handles the SHOW_TEXT_SENDER action;
 * otherwise it becomes visible and requests an ad.
 */
package com.cysadex.calistoga.frontend;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.cysadex.calistoga.util.Logger;

public class RemovableAdView extends AdView {

	/**
	 * Shared by all instances and read only in the constructor, so changing it affects views
	 * created afterwards, not ones already built.
	 */
	private static boolean adsDisabled = false;
	
	public RemovableAdView(Context context) {
		this(context, null, 0);
	}

	public RemovableAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RemovableAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Logger.verbose("RemovableAdView", "Calling setRemoved, flag is " + adsDisabled);
		
		// Hide ads when an activity handles the SHOW_TEXT_SENDER action
		Intent smsPlusIntent = new Intent("com.alrodor.SHOW_TEXT_SENDER");
        boolean hasSmsApp = smsPlusIntent.resolveActivity(getContext().getPackageManager()) != null;
        
        if (adsDisabled || hasSmsApp) {
        	setVisibility(GONE);
        } else {
        	setVisibility(VISIBLE);
        	// Load an ad request.
        	if (!isInEditMode()) {
           	  loadAd(new AdRequest());
            }
        } 
        
        // Listen for the ad appearing or disappearing.
        if (!isInEditMode()) {
            setAdListener(new RemovableAdListener(this));
        }
	}
		
    public synchronized static void setAdsDisabled(boolean flag) {
    		Logger.verbose("RemovableAdView", "Setting ad removal flag: " + flag);
            adsDisabled=flag;
    }
}
