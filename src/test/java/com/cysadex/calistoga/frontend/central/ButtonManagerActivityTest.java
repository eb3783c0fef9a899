package com.cysadex.calistoga.frontend.central;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.AdapterView;

import com.alrodor.client.R;
import com.cysadex.calistoga.frontend.drawer.CalistogaButton;
import com.cysadex.calistoga.launchers.web.WebPluginDatabase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ButtonManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void addWebButton(String id, String label) {
        ContentValues v = new ContentValues();
        v.put("name", id);
        v.put("label", label);
        v.put("type", 1);
        v.put("auth_msg", "Share?");
        v.put("conf_msg", "Shared");
        v.put("incl_location", false);
        v.put("incl_numbers", false);
        v.put("data1", "http://plugin.test/" + id);
        v.put("button", new byte[0]);
        WebPluginDatabase db = new WebPluginDatabase(app);
        db.insert(v);
        db.close();
    }

    private static CalistogaButton find(ButtonManagerActivity a, String label) {
        for (Object o : a.buttonAdapter.getButtons()) {
            CalistogaButton b = (CalistogaButton) o;
            if (!b.isBlank() && label.equals(b.getLauncherItem().getButtonName())) {
                return b;
            }
        }
        return null;
    }

    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    private boolean installed(String name) {
        WebPluginDatabase db = new WebPluginDatabase(app);
        try {
            return db.exists(name);
        } finally {
            db.close();
        }
    }

    @Test
    public void dragStoresPositionsAndGetMoreOpensTheCatalogue() {
        addWebButton("42", "Cafe");
        ButtonManagerActivity a = Robolectric.buildActivity(ButtonManagerActivity.class).setup().get();
        int slots = a.buttonAdapter.getButtons().size();
        assertTrue(slots >= 30 && slots % 6 == 0);
        CalistogaButton cafe = find(a, "Cafe");
        assertNotNull(cafe);

        // Press for 501 ms: the button is lifted into the overlay and its slot left blank.
        a.dragView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, -50, -50));
        cafe.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(501));
        assertFalse(a.buttonAdapter.containsButton(cafe));
        // Released away from the gallery, it takes the first free slot and every position is stored.
        a.dragView.onTouchEvent(touch(MotionEvent.ACTION_UP, -50, -50));
        int index = a.buttonAdapter.indexOfButton(cafe);
        assertTrue(index >= 0);
        assertEquals(index, app.getSharedPreferences("LocationStore", 0)
                .getInt(cafe.getLauncherItem().getButtonId(), -1));

        a.findViewById(R.id.get_more_button).performClick();
        ShadowActivity.IntentForResult more = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3, more.requestCode);
        assertEquals(AppListActivity.class.getName(), more.intent.getComponent().getClassName());
    }

    private static boolean select(ButtonManagerActivity a, int itemId, final CalistogaButton target) {
        RoboMenuItem item = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(target, 0, 0);
            }
        };
        return a.onContextItemSelected(item);
    }

    @Test
    public void eachReportNamesItsOwnButtonAndDeleteRemovesThePlugin() {
        addWebButton("42", "Cafe");
        addWebButton("43", "Bakery");
        ButtonManagerActivity a = Robolectric.buildActivity(ButtonManagerActivity.class).setup().get();

        select(a, 3, find(a, "Cafe"));
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.report_button_title, "Cafe"), shadowOf(first).getTitle().toString());
        first.dismiss();
        select(a, 3, find(a, "Bakery"));
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertEquals(app.getString(R.string.report_button_title, "Bakery"), shadowOf(second).getTitle().toString());

        select(a, 2, find(a, "Bakery"));
        assertFalse(installed("43"));
        assertTrue(installed("42"));
    }
}
