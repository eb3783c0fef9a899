package com.cysadex.calistoga.launchers.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;

import com.alrodor.client.R;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.contacts.FakeContactsProvider;
import com.cysadex.calistoga.frontend.ImageViewer;
import com.cysadex.calistoga.service.NetService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's own drawer plugins as the launchers start them. */
@RunWith(RobolectricTestRunner.class)
public class LauncherPluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent button(String action, Class<?> plugin, int mode) {
        return new Intent(action).setClassName(app, plugin.getName()).putExtra("correlator", "b 1")
                .putExtra("com.alrodor.connection_mode", mode).putExtra("com.alrodor.remote_number", "+15551234");
    }

    @Test
    public void inviteProdAndCallServices() {
        Robolectric.buildService(InviteLauncher.class, button("com.alrodor.JSI", InviteLauncher.class, 1))
                .create().startCommand(0, 1);
        Intent sms = StartedServices.next("com.alrodor.SEND_SMS");
        assertEquals(app.getString(R.string.send_invite_sms), sms.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("b 1", sms.getStringExtra("correlator"));

        Robolectric.buildService(ProdLauncher.class, button("com.alrodor.JSI", ProdLauncher.class, 0))
                .create().startCommand(0, 1);
        Intent prod = StartedServices.next("com.alrodor.SEND_MSG");
        assertEquals(NetService.class.getName(), prod.getComponent().getClassName());
        assertEquals("prod", prod.getStringExtra("type"));
        assertEquals("start_app", prod.getStringExtra("action"));
        // without two-way data the prod is offered as an SMS
        Robolectric.buildService(ProdLauncher.class, button("com.alrodor.JSI", ProdLauncher.class, 2))
                .create().startCommand(0, 1);
        assertEquals(app.getString(R.string.send_prod_sms),
                StartedServices.next("com.alrodor.SEND_SMS").getStringExtra(Intent.EXTRA_TEXT));

        Robolectric.buildService(PhoneCallLauncher.class, button("com.alrodor.JSI", PhoneCallLauncher.class, 0))
                .create().startCommand(0, 1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+15551234", call.getData().getSchemeSpecificPart());
        assertEquals(NetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void contactIsReturnedAsVcardOrAsTextInDirectMode() {
        long id = FakeContactsProvider.install().addContact("Ann Lee", "+15550001", "+15550002");
        Uri picked = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);

        Intent result = pick(ContactsLauncher.class, 0, new Intent().setData(picked));
        assertEquals(Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, "lookup-Ann Lee"), result.getData());
        assertEquals("text/x-vcard", result.getType());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use email", false).commit();
        result = pick(ContactsLauncher.class, 1, new Intent().setData(picked));
        String text = result.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Ann Lee\n" + app.getString(R.string.sms_phone_mob) + ":+15550001\n"));
        assertTrue(text.endsWith(app.getString(R.string.sms_alrodor)));
    }

    @Test
    public void largePhotoIsShrunkAndPostPickShowsIt() throws Exception {
        File big = new File(app.getFilesDir(), "big.png");
        FileOutputStream out = new FileOutputStream(big);
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("max image size", "10").commit();

        Intent result = pick(PhotoLauncher.class, 0, new Intent().setDataAndType(Uri.fromFile(big), "image/png"));
        assertEquals("image/jpeg", result.getType());
        assertTrue(result.getBooleanExtra("delete_file", false));
        assertTrue(new File(result.getData().getPath()).exists());

        Intent postPick = button("com.alrodor.POST_PICK", PhotoLauncher.class, 0)
                .setDataAndType(result.getData(), "image/jpeg");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(PhotoLauncher.class, postPick).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.reset();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), view.getComponent().getClassName());
        assertEquals(result.getData(), view.getData());
    }

    @Test
    public void photoPickerOpensTheUsersPhotos() {
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(PhotoLauncher.class,
                button(Intent.ACTION_PICK, PhotoLauncher.class, 0)).setup().get());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadow.getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void aCameraThatAnswersWithAnEmptyIntentGivesThePhotoItWrote() throws Exception {
        ActivityController<CameraLauncher> controller = camera();
        Intent camera = takePhoto(controller);
        ShadowActivity shadow = shadowOf(controller.get());
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void theCameraIsNotOpenedAgainWhenThePluginIsRecreatedAndItsPhotoIsKept() throws Exception {
        ActivityController<CameraLauncher> controller = camera();
        Intent camera = takePhoto(controller);
        controller.recreate();
        ShadowActivity shadow = shadowOf(controller.get());
        assertNull(shadow.getNextStartedActivityForResult());
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    /** The media store's part in starting the camera: its scan of the file output gives the file back. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<CameraLauncher> camera() {
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(CameraLauncher.class, button(Intent.ACTION_PICK, CameraLauncher.class, 0))
                .setup();
    }

    /** Plays the camera: writes a photo where the plugin asked and returns the camera's intent. */
    private static Intent takePhoto(ActivityController<CameraLauncher> controller) throws Exception {
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return camera;
    }

    /** Starts the plugin as a picker button and answers its picker with the given result. */
    private Intent pick(Class<? extends Activity> plugin, int mode, Intent picked) {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(plugin, button(Intent.ACTION_PICK, plugin, mode)).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }
}
