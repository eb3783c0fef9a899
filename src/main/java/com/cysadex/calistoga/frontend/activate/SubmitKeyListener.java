/*
 * Lets ENTER in an email field run an action, but only once the field holds a valid address.
 */
package com.cysadex.calistoga.frontend.activate;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cysadex.calistoga.util.EmailUtils;

final class SubmitKeyListener implements View.OnKeyListener
{
  private EmailEditText editText;
  private Runnable action;

  SubmitKeyListener(final EmailEditText owner, final Runnable myAction)
  {
    this.editText = owner;
    this.action = myAction;
  }

  @Override
  public final boolean onKey(final View view, final int key, final KeyEvent event)
  {
    boolean done = false;

    // With an invalid address ENTER returns false and falls through to normal handling, so nothing
    // is submitted.
    if ((key == KeyEvent.KEYCODE_ENTER) &&
        (EmailUtils.isValidEmail(editText.getEditableText()
             .toString())))
    {
      final InputMethodManager imm =
        (InputMethodManager) editText.context.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

      // The keyboard is hidden and the key consumed on both down and up, but the action runs once,
      // on release, and never when it is null.
      if ((action != null) && (event.getAction() == KeyEvent.ACTION_UP))
      {
        action.run();
      }

      done = true;
    }

    return done;
  }
}
