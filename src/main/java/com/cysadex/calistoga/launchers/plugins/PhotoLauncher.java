package com.cysadex.calistoga.launchers.plugins;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * Pick a picture from the external media store for the image compressing
 * launcher.
 */
public class PhotoLauncher extends AbstractImageCompressingLauncher {
    /**
     * Picks from the external image store, where the user's photos are kept.
     */
    @Override
    protected final Intent createPickerIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}
