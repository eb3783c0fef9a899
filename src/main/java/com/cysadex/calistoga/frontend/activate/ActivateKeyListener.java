/*
 * Submits the phone number form when ENTER is released on a watched field, hiding the soft
 * keyboard first; any other key returns false and is left to normal handling.
 */
package com.cysadex.calistoga.frontend.activate;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cysadex.calistoga.util.Logger;

final class ActivateKeyListener implements View.OnKeyListener
{
  private ActivateActivity activity;

  ActivateKeyListener(final ActivateActivity parent) {
      this.activity = parent;
    }

  @Override
  public final boolean onKey(final View view, final int key, final KeyEvent event)
  {
    Logger.verbose("ActivateActivity", "Key: " + key);

    // If the user presses ENTER on the phone number field, just submit the form.
    boolean handled = false;

    if (key == KeyEvent.KEYCODE_ENTER) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        final InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        activity.onLocalNumberOK(view);
      }

      // Both the down and the up ENTER events are consumed, so the field never receives ENTER, yet
      // submission happens only once, on release.
      handled = true;
    }

    return handled;
  }
}
