package com.cysadex.calistoga.frontend.without;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.alrodor.client.R;
import com.cysadex.calistoga.frontend.dialog.AuthDialog;
import com.cysadex.calistoga.launchers.AbstractLauncher;
import com.cysadex.calistoga.service.ServiceState2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher row: a click launches the button with its list index as request code, and the result
 * that comes back to the activity with that code reaches that launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonScrollerTest {
    private final List<String> calls = new ArrayList<String>();

    private AbstractLauncher launcher(WithoutActivity activity, final String name) {
        return new AbstractLauncher(activity.frontendContext, name, name, "image/jpeg",
                new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)),
                null, new Intent(), -1, 0) {
            @Override protected void doConfirm() { calls.add(name + " picks"); }
            @Override protected void connectAndStart() { calls.add(name + " starts"); }
            @Override protected boolean canConnectDirectly() { return true; }
            @Override protected void launchDirect() { calls.add(name + " direct"); }
        };
    }

    @Test
    public void resultWithTheRequestCodeOfAClickedButtonGoesToItsLauncher() {
        ServiceState2.getInstance().setState(4);
        WithoutActivity activity = Robolectric.buildActivity(WithoutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WithoutActivity.class)
                        .putExtra("com.alrodor.remote_number", "+15550002222")).setup().get();
        ButtonScroller scroller = (ButtonScroller) activity.getSupportFragmentManager()
                .findFragmentById(R.id.button_list_fragment);
        AbstractLauncher photo = launcher(activity, "photo");
        AbstractLauncher map = launcher(activity, "map");

        ButtonScroller.createLauncherButton(scroller, photo).performClick();
        ButtonScroller.createLauncherButton(scroller, map).performClick();
        assertEquals("[photo picks, map picks]", calls.toString());
        assertEquals(map, scroller.getCurrentLauncher());

        // The photo picker answers with request code 0: the photo launcher asks the remote first.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setType("image/jpeg"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AuthDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[photo picks, map picks]", calls.toString());
    }
}
