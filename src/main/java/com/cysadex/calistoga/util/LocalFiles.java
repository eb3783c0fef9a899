package com.cysadex.calistoga.util;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

/**
 * The directory for files that are shared with other applications (as file:// URIs): received and
 * sent media, recordings and the collected logs.  It is on the external storage, so that every
 * application can read it.
 */
public final class LocalFiles {
    private LocalFiles() {
    }

    public static File getLocalFilesDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "alrodor");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.warning("LocalFiles", "Cannot create " + dir);
        }
        return dir;
    }

    /**
     * @return the file name suffix for the MIME type, e.g. ".jpg" for image/jpeg; null (which
     * File.createTempFile turns into ".tmp") when the type is unknown
     */
    public static String getExtension(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return (ext == null) ? null : "." + ext;
    }

    public static File createTempFile(Context context, String prefix, String mimeType) throws IOException {
        return File.createTempFile(prefix, getExtension(mimeType), getLocalFilesDir(context));
    }
}
