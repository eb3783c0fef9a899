package com.cysadex.calistoga.launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alrodor.client.R;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.frontend.DrawerHost;
import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.frontend.drawer.WindowResizer;
import com.cysadex.calistoga.launchers.plugins.CameraLauncher;
import com.cysadex.calistoga.launchers.plugins.ContactsLauncher;
import com.cysadex.calistoga.launchers.plugins.InviteLauncher;
import com.cysadex.calistoga.launchers.plugins.PhoneCallLauncher;
import com.cysadex.calistoga.launchers.plugins.PhotoLauncher;
import com.cysadex.calistoga.launchers.plugins.ProdLauncher;
import com.cysadex.calistoga.launchers.web.WebPluginDatabase;
import com.cysadex.calistoga.settings.RemoteCapabilities;
import com.cysadex.calistoga.util.MsgIntentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drawer buttons: found through the manifest, placed by location, and the confirm/authorise/send path. */
@RunWith(RobolectricTestRunner.class)
public class LauncherManagerTest {
    /** Test host of the drawer (the in-call popup or the out-of-call screen in the app). */
    public static class Host extends Activity implements DrawerHost {
        public WindowResizer getDrawer() { return null; }
        public void showSettings() {}
        public void openDrawer() {}
        public void closeDrawer() {}
        public void setActivityName(String name) {}
        public void showLocation() {}
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;
    private FrontendContext context;

    @Before
    public void setUp() {
        RemoteCapabilities.resetInstance();
        host = Robolectric.buildActivity(Host.class).setup().get();
        context = new FrontendContext(host);
    }

    @After
    public void tearDown() {
        RemoteCapabilities.resetInstance();
    }

    private static String id(Class<?> c) {
        return new ComponentName("com.alrodor.client", c.getName()).flattenToShortString();
    }

    private static AbstractLauncher find(List slots, String id) {
        for (Object o : slots) {
            if (o != null && ((AbstractLauncher) o).getButtonId().equals(id)) {
                return (AbstractLauncher) o;
            }
        }
        return null;
    }

    private AbstractLauncher button(Class<?> c) {
        return find(context.getLauncher().getDrawerLaunchers(0), id(c));
    }

    @Test
    public void drawerHoldsOwnPluginsAndWebPlugins() {
        ContentValues row = new ContentValues();
        row.put("name", "menu");
        row.put("label", "Menu");
        row.put("type", 1);
        row.put("data1", "http://example.com/menu");
        row.put("button", new byte[] {1, 2, 3});
        WebPluginDatabase db = new WebPluginDatabase(app);
        db.insert(row);
        db.close();

        List slots = context.getLauncher().getDrawerLaunchers(0);
        assertEquals(id(PhotoLauncher.class), ((AbstractLauncher) slots.get(0)).getButtonId());
        assertEquals(id(CameraLauncher.class), ((AbstractLauncher) slots.get(1)).getButtonId());
        assertEquals(id(ContactsLauncher.class), ((AbstractLauncher) slots.get(2)).getButtonId());
        assertEquals(id(ProdLauncher.class), ((AbstractLauncher) slots.get(3)).getButtonId());
        assertNotNull(find(slots, id(PhoneCallLauncher.class)));
        // invite is only for remotes without Alrodor (direct mode)
        assertNull(find(slots, id(InviteLauncher.class)));
        AbstractLauncher web = find(slots, "menu");
        assertFalse(web.isEnabled()); // the remote has not said it supports url.start
        assertNotNull(web.getIcon()); // undecodable icon: broken_button

        slots = context.getLauncher().getDrawerLaunchers(1);
        assertEquals(id(InviteLauncher.class), ((AbstractLauncher) slots.get(0)).getButtonId());
    }

    @Test
    public void untrustedRemoteAuthorisesThenFileIsSent() throws Exception {
        AbstractLauncher photo = button(PhotoLauncher.class);
        photo.launch(7);
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());

        // the host hands the picked file back to the launcher
        photo.confirmIntent(new Intent().setDataAndType(picture(), "image/jpeg"));
        Intent auth = StartedServices.next("com.alrodor.SEND_MSG");
        assertEquals("request_auth", auth.getStringExtra("type"));
        assertEquals("image/jpeg", auth.getStringExtra("mime_type"));
        assertEquals("The other caller wants to send you a photo.", auth.getStringExtra("message"));
        assertTrue(auth.getStringExtra("correlator").startsWith(id(PhotoLauncher.class) + " "));

        app.sendBroadcast(MsgIntentUtils.createMsgIntent("send_auth").putExtra("accept", true));
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = StartedServices.next("com.alrodor.SEND_FILE");
        assertEquals(picture(), send.getData());
        // the photo button has a post-picker, so success returns to it
        assertNotNull(send.getParcelableExtra("com.alrodor.onsuccess"));
    }

    @Test
    public void rejectedAuthShowsErrorAndFiresOnError() throws Exception {
        AbstractLauncher camera = button(CameraLauncher.class);
        camera.launch(7);
        PendingIntent onError = PendingIntent.getBroadcast(app, 0, new Intent("test.ON_ERROR"), 0);
        camera.confirmIntent(new Intent().setDataAndType(picture(), "image/jpeg")
                .putExtra("com.alrodor.onerror", onError));
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(MsgIntentUtils.createMsgIntent("send_auth").putExtra("accept", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_remote_rejected), ShadowToast.getTextOfLatestToast());
        assertNull(StartedServices.next("com.alrodor.SEND_FILE"));
        boolean fired = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            fired |= "test.ON_ERROR".equals(i.getAction());
        }
        assertTrue(fired);
    }

    @Test
    public void trustedRemoteSendsWithoutAsking() throws Exception {
        RemoteCapabilities.parse("{\"remoteTrusted\":true,\"version\":30,\"client_id\":\"android\"}");
        AbstractLauncher photo = button(PhotoLauncher.class);
        photo.launch(7);
        photo.confirmIntent(new Intent().setDataAndType(picture(), "image/jpeg"));
        assertNotNull(StartedServices.next("com.alrodor.SEND_FILE"));
    }

    private Uri picture() throws Exception {
        File file = new File(app.getFilesDir(), "p.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        return Uri.fromFile(file);
    }
}
