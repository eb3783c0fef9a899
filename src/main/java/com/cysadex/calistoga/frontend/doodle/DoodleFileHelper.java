/*
 * Hands an image to DoodleActivity for editing. saveBitmap writes a bitmap to a new JPEG temp file
 * in external storage and passes it on. launchEditor starts DoodleActivity with an edit intent for
 * a URI, then finishes the calling activity. The extras of the intent that launched the caller are
 * captured in the constructor and carried into the new intent.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.cysadex.calistoga.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class DoodleFileHelper {
    private Activity activity;
    private Bundle extras;

    public DoodleFileHelper(Activity activity) {
        this.activity = activity;

        Intent intent = activity.getIntent();
        extras = intent.getExtras();
    }

    public final void saveBitmap(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }

        File externalDirectory = Environment.getExternalStorageDirectory();
        File downloadDirectory = new File(externalDirectory, "download/");
        // Prefers a download folder under external storage and falls back to the storage root when
        // that folder does not exist.
        File directory = downloadDirectory.exists() ? downloadDirectory : externalDirectory;
        String extension = "." + MimeTypeMap.getSingleton().getExtensionFromMimeType("image/jpeg");
        File file = File.createTempFile("Doodle", extension, directory);
        Logger.verbose("DoodleHelper", "Created temp file: " + file);
        FileOutputStream fileOut = new FileOutputStream(file);
        // The editor is launched only if compression reports success, with delete_file set so that
        // the editor removes the temp file.
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut)) {
            Uri uri = Uri.fromFile(file);
            launchEditor(uri, true);
        }
    }

    public final void launchEditor(Uri uri, boolean deleteAfterUse) {
        String uriValue = uri.toString();
        String extension = uriValue.substring(uriValue.lastIndexOf(".") + 1, uriValue.length());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        // Send to the editor now.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.addCategory("com.alrodor.category.ALRODOR");
        intent.setDataAndType(uri, mimeType);
        intent.setClass(activity, DoodleActivity.class);

        // Pass on the extras to the doodle activity.
        if (extras != null) {
            intent.putExtras(extras);
        }

        if (deleteAfterUse) {
            // The destination activity should delete this file once finished with it.
            intent.putExtra("delete_file", true);
        } else {
            // Removing the flag matters because the copied extras may already hold delete_file
            // from the caller's own launch.
            intent.removeExtra("delete_file");
        }
        activity.startActivityForResult(intent, 1);
        activity.finish();
    }
}
