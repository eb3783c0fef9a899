/*
 * Recognises Motorola devices whose home launcher is the Blur home activity, adding that check to
 * MotorolaDevice's test.
 */
package com.cysadex.calistoga.util;

import android.content.Context;

// Base class for MotorolaBlur devices.
public class MotorolaBlurWorkaround extends MotorolaDevice {
    public static boolean isMotorola(Context context) {
      return MotorolaDevice.isMotorola(context) &&
             isHomeLauncher(context, "com.motorola.blur.home.HomeActivity");
    }
}
