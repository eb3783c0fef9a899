package com.cysadex.calistoga.launchers.plugins;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * Pick a picture from the internal media store for the image compressing
 * launcher.
 */
public class PhotoLauncher extends AbstractImageCompressingLauncher {
    /**
     * Picks only from the internal image store, not from external storage.
     */
    @Override
    protected final Intent createPickerIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
    }
}
