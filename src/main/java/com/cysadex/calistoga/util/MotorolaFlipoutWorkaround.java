/*
 * Narrows the Blur device check to the MB511 model by also comparing Build.MODEL exactly, case
 * included.
 */
package com.cysadex.calistoga.util;

import android.content.Context;
import android.os.Build;

public final class MotorolaFlipoutWorkaround extends MotorolaBlurWorkaround {
    public static boolean isMotorola(Context context) {
        return MotorolaBlurWorkaround.isMotorola(context) && Build.MODEL.equals("MB511");
    }
}
