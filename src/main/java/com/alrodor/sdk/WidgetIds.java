package com.alrodor.sdk;

import com.alrodor.client.R;

/**
 * View IDs in the install check and text button layouts.
 *
 */
public final class WidgetIds {
    
    public static final int appName = R.id.app_name;
    
    public static final int appIcon = R.id.app_icon;
    
    public static final int message = R.id.alrodor_message;
    
    public static final int actionButton = R.id.action_button;
    
    public static final int textButton = R.id.text_button;
    
}
