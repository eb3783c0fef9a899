/*
 * Searches services that answer the JSI action with the ALRODOR category, reads their serviceInfo
 * fields, and wraps each one in a ServiceLauncher keyed by the component's short flattened name.
 * buildLauncher() drops its mimeType argument because ServiceLauncher takes none. Every service
 * button gets type 0.
 */
package com.cysadex.calistoga.launchers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.FrontendContext;

import java.util.List;

public final class ServiceLauncherFinder extends LauncherFinder {

    public static final Intent serviceIntent = new Intent("com.alrodor.JSI")
        .addCategory("com.alrodor.category.ALRODOR");


    public ServiceLauncherFinder(FrontendContext ctx) {
        super(ctx);
    }

    @Override
    protected Intent getSearchIntent() {
        return serviceIntent;
    }

    @Override
    protected Bundle getMetaData(ResolveInfo ri) {
        return ri.serviceInfo.metaData;
    }

    @Override
    protected AbstractLauncher buildLauncher(FrontendContext ctx,
        String label, String mimeType, Drawable icon,
        String confirm, Intent launchIntent, int defaultValue, int sortOrder) {
        return new ServiceLauncher(ctx, launchIntent.getComponent().flattenToShortString(),
            label, icon, confirm, launchIntent, defaultValue, sortOrder);
    }

    @Override
    protected List<ResolveInfo> queryLaunchers(Intent i) {
        // GET_META_DATA is needed so serviceInfo.metaData is filled in for getMetaData().
        return packageManager.queryIntentServices(i, PackageManager.GET_META_DATA);
    }

    @Override
    protected String getAction() {
        // Matches the action of serviceIntent, so the two have to be changed together.
        return "com.alrodor.JSI";
    }

    @Override
    protected String getLauncherPackage(ResolveInfo r) {
        return r.serviceInfo.packageName;
    }

    @Override
    protected String getClassName(ResolveInfo ri) {
        return ri.serviceInfo.name;
    }
    
    @Override
    protected int getButtonType(ResolveInfo launcher) {
    	// buttons provided by services have the normal type
        return 0;
    }
}
