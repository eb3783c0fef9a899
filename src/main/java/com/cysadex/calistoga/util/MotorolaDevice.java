/*
 * Reports whether the build's manufacturer string equals "motorola", ignoring case.
 */
package com.cysadex.calistoga.util;

import android.content.Context;
import android.os.Build;

public class MotorolaDevice extends TrueCondition
{
  public static boolean isMotorola(Context context)
  {
    return "motorola".equalsIgnoreCase(Build.MANUFACTURER);
  }
}
