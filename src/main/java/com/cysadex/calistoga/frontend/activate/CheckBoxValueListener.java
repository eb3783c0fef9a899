package com.cysadex.calistoga.frontend.activate;

import android.view.View;
import android.widget.CheckBox;

/**
 * Copies validity into the checkbox, then has the activity re-evaluate its submit button.
 */
final class CheckBoxValueListener implements ValidityListener
{
  private ActivateActivity activity;

  CheckBoxValueListener(final ActivateActivity parent)
  {
    this.activity = parent;
  }

  @Override
  public final void onValueChanged(final View view, final boolean valid)
  {
    ((CheckBox) view).setChecked(valid);
    ActivateActivity.updateSubmitButton(activity);
  }
}
