/*
 * Revalidates the whole email text after every edit and reports the result, together with the view
 * given at construction, to a ValidityListener.
 */
package com.cysadex.calistoga.frontend.activate;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.cysadex.calistoga.util.EmailUtils;

final class EmailTextWatcher implements TextWatcher
{
  /**
   * With CheckBoxValueListener as the validator this must be a CheckBox, since that listener casts
   * it and sets its checked state.
   */
  private final View view;

  private final ValidityListener validator;

  EmailTextWatcher(final View myView,
                   final ValidityListener myValidator)
  {
    this.view = myView;
    this.validator = myValidator;
  }

  @Override
  public final void afterTextChanged(final Editable content)
  {
    String email = content.toString();
    // Runs on every change, so the listener hears false on each keystroke until the text forms a
    // valid address.
    boolean isValid = EmailUtils.isValidEmail(email);
    validator.onValueChanged(view, isValid);
  }

  @Override
  public final void beforeTextChanged(final CharSequence content,
                                      final int start,
                                      final int count,
                                      final int after)
  {
    // Not used
  }

  @Override
  public final void onTextChanged(final CharSequence content,
                                  final int start,
                                  final int before,
                                  final int count)
  {
    // Not used
  }
}
