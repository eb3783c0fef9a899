/*
 * Maps an app id to its icon file, central_icon_<id>.png (for id 42, central_icon_42.png), inside
 * a given directory or the app files directory. iconUri parses that absolute path as a Uri.
 */
package com.cysadex.calistoga.frontend.central;

import android.content.Context;
import android.net.Uri;

import com.cysadex.calistoga.util.AppFilesDir;

import java.io.File;

public final class IconFiles {
    public static Uri iconUri(long buttonId, Context context) {
        return Uri.parse(iconFile(buttonId, AppFilesDir.getAppFilesDir(context)).getAbsolutePath()
                         .toString());
    }

    public static File iconFile(long buttonId, File parent) {
        return new File(parent, iconFileName(buttonId));
    }

    public static String iconFileName(long buttonId) {
        return "central_icon_" + buttonId + ".png";
    }
}
