/*
 * Handles the file menu. New and open each show a dialog by id (5 and 6), and save writes the
 * drawing to storage and reports the outcome in a centered toast.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.cysadex.calistoga.util.ItemSelectedListener;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

final class FileMenuListener implements ItemSelectedListener {
    private DoodleActivity activity;

    FileMenuListener(DoodleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int id) {
        switch (id) {
        case R.string.doodle_new:
            activity.showDialog(5);
            break;
        case R.string.doodle_open:
            activity.showDialog(6);
            break;
        case R.string.doodle_save:
            // Save is refused up front unless external storage is mounted, so the failure toast
            // can name storage as the cause instead of showing a generic error.
            String sdState = android.os.Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
                Logger.warning("DoodleActivity", "Storage unavailable: " + sdState);
                Toast notice = Toast.makeText(activity, R.string.doodle_save_failed_storage_unavailable, Toast.LENGTH_SHORT);
                // Both toasts use the same placement, centered and raised by 90 pixels.
                notice.setGravity(Gravity.CENTER, 0, -90);
                notice.show();
            } else {
                // A null result from saveDrawing counts as a failed save.
                boolean ok = activity.saveDrawing(true) != null;
                Toast notice = Toast.makeText(activity, ok ? R.string.doodle_saved : R.string.doodle_save_failed, Toast.LENGTH_SHORT);
                notice.setGravity(Gravity.CENTER, 0, -90);
                notice.show();
            }
            break;

        default:
            Logger.warning("DoodleActivity", "Unrecognised type menu item: id=" + id);
        }
    }
}
