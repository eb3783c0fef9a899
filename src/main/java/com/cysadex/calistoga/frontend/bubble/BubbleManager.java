package com.cysadex.calistoga.frontend.bubble;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static state shared by all callers. At most one bubble is created while the list is non-empty.
 */
public final class BubbleManager {
    
    /**
     * List of the active bubbles
     */
    private static List bubbles = new ArrayList();
    
    /**
     * Show a bubble over the given view
     * @param activity The current activity
     * @param key A unique key for this bubble
     * @param textId resource id of the bubble text to use
     * @param anchor view to anchor the bubble to
     */
    public static BubblePopup createBubble(final Context activity, 
            final String key, final int textId, final View anchor) {
        return createBubbleWithText(activity, key,
                                    activity.getResources().getString(textId), anchor, 0);
    }
    
    /**
     * Show a bubble over the given view
     * @param activity The current activity
     * @param key A unique key for this bubble
     * @param textId resource id of the bubble text to use
     * @param anchor view to anchor the bubble to
     * @param verticalOffset vertical offset for the bubble, in device independent pixels
     */
    public static BubblePopup createBubbleAt(final Context activity, 
            final String key, final int textId, final View anchor,
            final int verticalOffset) {
        return createBubbleWithText(activity, key,
                activity.getResources().getString(textId), anchor, verticalOffset);
    }

    private static BubblePopup createBubbleWithText(final Context activity, 
            final String key, final String text, final View anchor,
            final int verticalOffset) {
        BubblePopup popup = null;
        
        Logger.verbose("BubbleManager", "createBubble " + key);
        
        // Protect against trying to show the bubble above a null anchor
        if (anchor == null) {
            Logger.error("BubbleManager", "Tried to create bubble with null anchor");
            return null;
        }
        
        // Create an entry in the bubble preferences to say this bubble can show
        SharedPreferences prefs = preferences(activity);
        // The first time a key is seen, it is stored as true (may show).
        boolean first = !prefs.contains(key);
        if (first) {
            Logger.verbose("BubbleManager", 
                    "Creating preference entry for bubble with key: " + key);
            preferences(activity).edit().putBoolean(key, true).commit();
        }
        
        // If we want to show this bubble and there isn't already one showing then show this one
        if (prefs.getBoolean(key, true) && bubbles.size() <= 0) {
            popup = new BubblePopup(activity, key, text, anchor);
            bubbles.add(popup);
            popup.showWithAnchor(verticalOffset);
            Analytics.logEvent("Help bubble shown", new Object[]{"bubble key", key});
        }
        
        return popup;
    }
    
    /**
     * Dismiss any currently displayed bubbles, and clear the bubble cache
     */
    public static void removeBubbles() {        
        Logger.verbose("BubbleManager", "removeBubbles " + bubbles.size());
        Iterator i = bubbles.iterator();
        while (i.hasNext()) {
            try {
                ((BubblePopup)i.next()).close();
            } catch (IllegalArgumentException e) {
                Logger.warning("BubbleManager", "tried to dismiss bubble before it was shown");
            }
        }
        // Empties the list, so the next create call may show a bubble again.
        bubbles.removeAll(bubbles);
    }
    
    /**
     * Removes all preferences added by the Bubble class
     */
    public static void clearPreferences(Context activity) {
        Logger.verbose("BubbleManager", "Clearing all preference entries for bubbles");
        // Removes every key, so every bubble is eligible to show again.
        preferences(activity).edit().clear().commit();
    }
    
    /**
     * Hide a particular bubble
     */
    public static void hideBubble(Context activity, String key) {
        preferences(activity).edit().putBoolean(key, false).commit();
        Analytics.logEvent("Help bubble hidden", new Object[]{"bubble key", key});
    }
    
    /**
     * @return SharedPreferences for Bubble
     */
    private static SharedPreferences preferences(Context activity) {
        return activity.getSharedPreferences("BubbleStore", Context.MODE_PRIVATE);
    }    

    /**
     * Moves the bubbles to the correct locations (used if the anchors are 
     * in motion)
     */
    public static void refreshPositions() {
        Logger.verbose("BubbleManager", "Refreshing bubble positions");
        Iterator i = bubbles.iterator();
        while (i.hasNext()) {
            ((BubblePopup)i.next()).refreshPosition();
        }
    }
    
}
