/*
 * Searches activities that answer the pick intent with the ALRODOR category, with their manifest
 * metadata, and builds one launcher per result. This app's contacts activity gets a
 * SilentActivityLauncher and every other result a FileSendingLauncher, both keyed by the
 * component's short flattened name. At construction it also collects the class names of activities
 * that answer POST_PICK. getButtonType() uses those names to mark pickers as type 1.
 */
package com.cysadex.calistoga.launchers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.launchers.plugins.ContactsLauncher;
import com.cysadex.calistoga.util.Logger;

import java.util.HashSet;
import java.util.List;

/**
 * Builds Launchers that just wrap pickers (i.e. Intent.ACTION_PICK), noting which of them
 * have a post-picker.
 */
public final class PickerLauncherFinder extends LauncherFinder {

    public static final Intent pickIntent = new Intent(Intent.ACTION_PICK).addCategory("com.alrodor.category.ALRODOR");
    
    private static Intent postPickIntent =
        new Intent("com.alrodor.POST_PICK").addCategory("com.alrodor.category.ALRODOR");

    private final ComponentName contactsComponent;
    // Names of the activities that handle the post-pick intent.
    private HashSet postPickActivities;

    public PickerLauncherFinder(FrontendContext ctx) {
        super(ctx);
        // The contacts picker gets a silent launcher rather than a plain file-sending one.
        contactsComponent = new ComponentName(ctx, ContactsLauncher.class);
        // Collected once per finder, so activities installed afterwards are not seen until a new
        // finder is built.
        postPickActivities = findPostPickActivities();
    }
   
    private HashSet findPostPickActivities() {
    	// Flags 0 is enough here because only the activity names are used.
    	List<ResolveInfo> ppList = packageManager.queryIntentActivities(postPickIntent, 0);
    	HashSet hs = new HashSet(ppList.size());
    	for (ResolveInfo pp : ppList) {
    		// Only the class name is kept, so getButtonType() matches on class name regardless of
    		// package.
    		hs.add(pp.activityInfo.name);
    	}
    	return hs;
    }

    @Override
    protected Intent getSearchIntent() {
        return pickIntent;
    }

    @Override
    protected Bundle getMetaData(ResolveInfo ri) {
        return ri.activityInfo.metaData;
    }

    @Override
    protected AbstractLauncher buildLauncher(FrontendContext ctx, String label, String mimeType,
        Drawable icon, String confirm, Intent launchIntent, int defaultValue, int sortOrder) {
        // The contacts activity is matched by its full component, meaning package and class.
        if (launchIntent.getComponent().equals(contactsComponent)) {
            return new SilentActivityLauncher(ctx, contactsComponent.flattenToShortString(), label,
                mimeType, icon, confirm, launchIntent, defaultValue, sortOrder);
        } else {
            return new FileSendingLauncher(ctx, launchIntent.getComponent().flattenToShortString(),
                label, mimeType, icon, confirm, launchIntent, defaultValue, sortOrder);
        }
    }

    @Override
    protected List<ResolveInfo> queryLaunchers(Intent i) {
        // GET_META_DATA is needed so activityInfo.metaData is filled in for getMetaData().
        return packageManager.queryIntentActivities(i, PackageManager.GET_META_DATA);
    }

    @Override
    protected String getAction() {
        return Intent.ACTION_PICK;
    }

    @Override
    protected String getLauncherPackage(ResolveInfo launcher) {
        return launcher.activityInfo.packageName;
    }

    @Override
    protected String getClassName(ResolveInfo launcher) {
        return launcher.activityInfo.name;
    }

    @Override
    protected int getButtonType(ResolveInfo launcher) {
    	// Button type 1 marks an activity that has a Post-picker, 0 any other
    	String className = launcher.activityInfo.name;
    	int result = 0;
    	
    	if (postPickActivities.contains(className)) {
    		Logger.verbose("PickerLauncherFinder", className + " has a Post-picker");
    		result = 1;
    	}
    	return result;
    }
}
