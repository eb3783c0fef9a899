package com.cysadex.calistoga.util;

import android.content.Context;

import java.io.File;

/**
 * The application's private files directory, which openFileInput reads.
 */
public final class AppFilesDir {
    private AppFilesDir() {
    }

    public static File getAppFilesDir(Context context) {
        return context.getFilesDir();
    }
}
