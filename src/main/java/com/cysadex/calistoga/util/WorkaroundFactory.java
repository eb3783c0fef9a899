package com.cysadex.calistoga.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Iterator;
import java.util.List;

/**
 * Factory for providing workaround objects depending on the phone we are
 * running on.
 * This is an abstract class.  Sub classes will override the methods to return
 * true to indicate a workaround is required.
 *
 */
public abstract class WorkaroundFactory {
    /**
     * Checks whether the given class is one of the home launcher activities
     * on the phone.
     *
     * @param context the current application context
     * @param homeClass name of the class for the home component.
     * @return true if a home activity with that class name was found.
     */
    static boolean isHomeLauncher(Context context, String homeClass) {
        // Searches every activity that can act as the home screen and matches by full class name.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (Iterator i = infos.iterator(); i.hasNext(); ) {
            ResolveInfo info = (ResolveInfo)i.next();
            // Entries without activity info are skipped.
            if (info.activityInfo == null) continue;
            Logger.debug("WorkaroundFactory", "launcher activity " + info.activityInfo.name);
            if (homeClass.equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean requiresWorkaround();

    /**
     * Chosen once per process by getInstance, using the first context passed.
     */
    private static WorkaroundFactory instance;

    /**
     * Checks run in order and the first match wins. An HTC Sense device is therefore never treated
     * as Motorola, and a device matching both DroidDevice and the Flipout check gets DroidDevice.
     */
    public static synchronized WorkaroundFactory getInstance(Context context) {
        if (instance == null) {
            // Device properties are logged once, when the instance is first chosen.
            Logger.debug("WorkaroundFactory", "Board: " + Build.BOARD);
            Logger.debug("WorkaroundFactory", "Brand: " + Build.BRAND);
            Logger.debug("WorkaroundFactory", "Device: " + Build.DEVICE);
            Logger.debug("WorkaroundFactory", "Display: " + Build.DISPLAY);
            Logger.debug("WorkaroundFactory", "Fingerprint: " + Build.FINGERPRINT);
            Logger.debug("WorkaroundFactory", "Host: " + Build.HOST);
            Logger.debug("WorkaroundFactory", "Id: " + Build.ID);
            Logger.debug("WorkaroundFactory", "Manufacturer: " + Build.MANUFACTURER);
            Logger.debug("WorkaroundFactory", "Model: " + Build.MODEL);
            Logger.debug("WorkaroundFactory", "Product: " + Build.PRODUCT);
            Logger.debug("WorkaroundFactory", "Tags: " + Build.TAGS);
            Logger.debug("WorkaroundFactory", "Time: " + Build.TIME);
            Logger.debug("WorkaroundFactory", "Type: " + Build.TYPE);
            Logger.debug("WorkaroundFactory", "User: " + Build.USER);

            // Needs both the HTC manufacturer and the Sense launcher present as a home activity.
            boolean isHtcSense = "HTC".equalsIgnoreCase(Build.MANUFACTURER) &&
                HtcSenseWorkaround.isHomeLauncher(context, "com.htc.launcher.Launcher");
            // Both device names get FalseCondition. Manufacturer and device are compared ignoring
            // case.
            boolean isCaptivate = "samsung".equalsIgnoreCase(Build.MANUFACTURER) &&
                    ("SGH-I897".equalsIgnoreCase(Build.DEVICE) ||
                     "GT-I9000".equalsIgnoreCase(Build.DEVICE));

            if (isHtcSense) {
                Logger.info("WorkaroundFactory", "Using HTC Sense workarounds");
                instance = new HtcSenseWorkaround();
            } else if (isCaptivate) {
                Logger.info("WorkaroundFactory", "using Samsung Captivate / i9000 Workarounds");
                instance = new FalseCondition();
            } else if (DroidDevice.isMotorola(context)) {
                Logger.info("WorkaroundFactory", "using Motorola Droid Workarounds");
                instance = new DroidDevice();
            } else if (MotorolaFlipoutWorkaround.isMotorola(context)) {
                Logger.info("WorkaroundFactory", "using Motorola Flipout Workarounds");
                instance = new MotorolaFlipoutWorkaround();
            } else {
                Logger.info("WorkaroundFactory", "Using standard workaround factory");
                // Any device not matched above gets TrueCondition.
                instance = new TrueCondition();
            }
        }
        return instance;
    }
}
