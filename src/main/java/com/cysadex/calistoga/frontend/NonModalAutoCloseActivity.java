package com.cysadex.calistoga.frontend;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Subclass of AutoCloseActivity that tweaks the window appearance to make it
 * appear non-modal (so other apps are still accessible).
 */
public abstract class NonModalAutoCloseActivity extends AutoCloseActivity
{
	/**
	 * Called when the activity is starting.
	 *  
	 * The following flags are added to the window:
	 * <ul>
	 * <li>FLAG_NOT_TOUCHABLE - the window never receives touch events;
	 * <li>FLAG_DITHER - dithering is turned on.
	 * </ul>
	 * The following flags are cleared:
	 * <ul>
	 * <li>FLAG_BLUR_BEHIND and FLAG_DIM_BEHIND - the windows behind are
	 *     neither blurred nor dimmed.
	 * </ul>
	 * The window has no title and is positioned at the top left.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Let touches pass through to the windows behind
        Window wind = getWindow();
        // No view in this window ever receives taps, so its content is display-only.
        wind.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        wind.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        
        // Don't blur or dim the windows behind
        wind.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        wind.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // No title bar
        wind.requestFeature(Window.FEATURE_NO_TITLE);
        
        // Position at top left.
        WindowManager.LayoutParams params = wind.getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        
        // Edits to the attributes take effect only once they are set back on the window.
        wind.setAttributes(params);
    }
}
