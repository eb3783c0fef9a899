package com.cysadex.calistoga.frontend.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.cysadex.calistoga.launchers.AbstractLauncher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dialogs a non-Activity host (the drawer service, the net service) shows through DialogController:
 * created on first show as overlay windows, prepared before every show, and the user's answer reaching
 * the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogControllerTest {
    private final TestHost host = new TestHost(RuntimeEnvironment.getApplication());
    private final AbstractLauncher launcher = host.launcher();
    private final List<Dialog> created = new ArrayList<Dialog>();
    private final List<Integer> prepared = new ArrayList<Integer>();

    private final DialogController controller = new DialogController(new DialogFactory() {
        public Dialog createDialog(int id) {
            Dialog d = id == 0 ? new AuthDialog(host) : new ConfirmSendDialog(
                    launcherContext(), launcher, "Send it?");
            created.add(d);
            return d;
        }
        public void prepareDialog(int id, DialogInterface dialog) {
            prepared.add(id);
            if (id == 0) {
                ((AuthDialog) dialog).setLauncher(launcher);
            } else {
                ((ConfirmSendDialog) dialog).update(launcher, "Really send it?");
            }
        }
        public void release() {
        }
    }, 2);

    private com.cysadex.calistoga.frontend.FrontendContext launcherContext() {
        return new com.cysadex.calistoga.frontend.FrontendContext(host);
    }

    private Intent nextServiceWithType() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.hasExtra("type")) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void cancellingTheAuthDialogCancelsTheRemoteRequest() {
        launcher.launch(7);
        controller.showDialog(0);
        AlertDialog dialog = (AlertDialog) created.get(0);
        assertTrue(controller.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(controller.isShowing());
        Intent cancel = nextServiceWithType();
        assertEquals("com.alrodor.SEND_MSG", cancel.getAction());
        assertEquals("cancel_auth", cancel.getStringExtra("type"));
        assertTrue(cancel.getStringExtra("correlator").startsWith("test "));
    }

    @Test
    public void dismissKeepsTheDialogButRemoveMakesANewOneAndEachShowIsPrepared() {
        controller.showDialog(0);
        controller.dismiss(0);
        controller.showDialog(0);
        assertEquals(1, created.size());
        controller.removeDialog(0);
        assertFalse(controller.isShowing());
        controller.showDialog(0);
        assertEquals(2, created.size());
        assertNotSame(created.get(0), created.get(1));
        assertEquals(3, prepared.size());
        controller.release();
        assertFalse(created.get(1).isShowing());
    }

    @Test
    public void confirmingASendConnectsTheLauncherWhichAsksTheRemote() {
        launcher.launch(7);
        controller.showDialog(1);
        AlertDialog dialog = (AlertDialog) created.get(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(host.calls.contains("closeDrawer"));
        Intent request = nextServiceWithType();
        assertEquals("request_auth", request.getStringExtra("type"));
        assertEquals(launcher.getButtonId(), request.getStringExtra("correlator").split(" ")[0]);
    }
}
