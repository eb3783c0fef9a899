package com.cysadex.calistoga.frontend.activate;

import android.widget.CompoundButton;

/**
 * Any toggle, on or off, makes the activity re-evaluate its submit button. The new state is
 * not passed on.
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
  private ActivateActivity activity;

  CheckedChangeListener(final ActivateActivity owner) {
    this.activity = owner;
  }

  @Override
  public final void onCheckedChanged(final CompoundButton buttonView,
                                     final boolean isChecked)
  {
    ActivateActivity.updateSubmitButton(activity);
  }
}
