package com.cysadex.calistoga.frontend.without;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Releasing Enter sends, like the send button. Enter key-down and other keys are not consumed.
 */
final class EnterKeyListener implements View.OnKeyListener {

    private TextSender sender;

    EnterKeyListener(TextSender sender) {
        this.sender = sender;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;

        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {

            InputMethodManager inputMethodManager =
                    (InputMethodManager) sender.context.getSystemService(Context.INPUT_METHOD_SERVICE);

            // A fullscreen keyboard covers the screen, so it is hidden before sending.
            if (inputMethodManager.isFullscreenMode()) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            sender.onSendClick(view);
            handled = true;
        }

        return handled;
    }

}
