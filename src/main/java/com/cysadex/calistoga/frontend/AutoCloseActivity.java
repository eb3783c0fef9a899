package com.cysadex.calistoga.frontend;

import android.app.Activity;
import android.os.Bundle;

/**
 * Subclass of Activity that hooks up automatic
 * activity shutdown using an AutoCloseHelper.
 */
public class AutoCloseActivity extends Activity
{
    private AutoCloseHelper closer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created only after super.onCreate. onDestroy assumes onCreate has run, since closer is
        // set nowhere else.
        closer = new AutoCloseHelper(this);
    }
    
    @Override
    protected void onDestroy()
    {
        // Released before super.onDestroy, while the activity is still valid.
        closer.release();
        super.onDestroy();
    }
}
