package com.cysadex.calistoga.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.alrodor.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SingleChoiceDialogTest {
    public static class Host extends Activity {
        SingleChoiceDialog menu;
        @Override
        protected Dialog onCreateDialog(int id) {
            return menu.getDialog();
        }
    }

    @Test
    public void selectionChecksTheGivenRowAndPicksReportTheStringId() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.menu = new SingleChoiceDialog(host, 7, R.string.doodle_select_file_operation, new MenuItem2[] {
                new IntPair(R.drawable.doodle_new, R.string.doodle_new),
                new IntPair(-1, R.string.doodle_open),
                new IntPair(R.drawable.doodle_save, R.string.doodle_save) }, 0);
        final int[] picked = { 0 };
        host.menu.setListener(id -> picked[0] = id);
        host.showDialog(7);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        host.menu.setSelectedIndex(2);
        ListView list = ((android.app.AlertDialog) host.menu.getDialog()).getListView();
        assertEquals(2, list.getCheckedItemPosition());

        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        assertEquals(R.string.doodle_open, picked[0]);
    }
}
