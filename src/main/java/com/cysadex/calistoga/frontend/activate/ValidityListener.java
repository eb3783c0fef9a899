/*
 * Callback taking a checked view and whether its current value is valid.
 */
package com.cysadex.calistoga.frontend.activate;

import android.view.View;

public interface ValidityListener
{
  void onValueChanged(View varView, boolean value);
};
