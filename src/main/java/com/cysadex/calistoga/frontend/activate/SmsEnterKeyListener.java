package com.cysadex.calistoga.frontend.activate;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Listener used to dismiss keyboard and submit the page 
 */
final class SmsEnterKeyListener implements View.OnKeyListener {
    private InviteActivity activity;
    
    SmsEnterKeyListener(InviteActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Only the enter key-up acts, so one press sends one invite. Enter key-down returns false and
     * is not consumed here.
     */
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // If the event is a key-up event on the "enter" button
        if ( (keyCode == KeyEvent.KEYCODE_ENTER) &&
          (event.getAction() == KeyEvent.ACTION_UP) ) {
            // Perform invite action
            activity.inviteManualSmsPressed( v );

            // Dismiss keyboard
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
            
            // The invite is started before the keyboard is hidden.
            imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
            
            // Only the key-up is consumed; every other key passes through.
            handled = true;
        }
        return handled;
    }
}
