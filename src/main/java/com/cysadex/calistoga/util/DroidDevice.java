/*
 * True only when the manufacturer check passes and the model is exactly "Droid", case-sensitive.
 */
package com.cysadex.calistoga.util;

import android.content.Context;
import android.os.Build;

public final class DroidDevice extends MotorolaBlurWorkaround
{
  public static boolean isMotorola(Context context)
  {
    return MotorolaDevice.isMotorola(context) &&
           Build.MODEL.equals("Droid");
  }
}
