package com.cysadex.calistoga.frontend.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alrodor.client.R;
import com.alrodor.history.AppUris;
import com.cysadex.calistoga.frontend.dialog.JSONAuthDialog;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.settings.RemoteCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoodleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private DoodleActivity start(Intent intent) {
        intent.setClass(app, DoodleActivity.class).putExtra("correlator", "c1")
                .putExtra("com.alrodor.local_number", "+15550000002")
                .putExtra("com.alrodor.remote_number", "+15550000001");
        return Robolectric.buildActivity(DoodleActivity.class, intent).setup().get();
    }

    /** The services the app started since the last call: type extra and decoded doodle message. */
    private List<String> sent() throws Exception {
        List<String> out = new ArrayList<String>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getAction() == null || !i.getAction().matches("com\\.alrodor\\.[A-Z_]+")) {
                continue;
            }
            String msg = i.getStringExtra("doodle_message");
            out.add(i.getAction() + " " + i.getStringExtra("type") + " " + i.getStringExtra("correlator")
                    + (msg == null ? "" : " " + DoodleProtocol.toJsonObject(msg).getInt("MsgType")));
        }
        return out;
    }

    private static void stroke(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 80, 0));
    }

    private void receive(JSONObject message) {
        app.sendBroadcast(new Intent("com.alrodor.MSG").setType("x-alrodor/doodle").putExtra("type", "doodle")
                .putExtra("doodle_message", DoodleProtocol.toMessageString(message)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoWayAsksThePeerAndSendsShapesOnceTheSessionAnswers() throws Exception {
        DoodleActivity activity = start(new Intent("com.alrodor.ACTIVITY"));
        List<String> first = sent();
        assertEquals("com.alrodor.SEND_MSG startdoodle c1", first.get(0));
        assertEquals("com.alrodor.SEND_MSG doodle c1 1", first.get(1));

        // Before the peer answers, a shape waits in the queue.
        stroke(activity.doodleView);
        assertTrue(sent().isEmpty());

        // The peer's version reply makes the session ready: the queued shape goes out ...
        receive(new JSONObject().put("Version", 2).put("MsgType", 6).put("RequestedVersion", 2));
        assertEquals("[com.alrodor.SEND_MSG doodle c1 5]", sent().toString());
        // ... and so does the next one, at once.
        stroke(activity.doodleView);
        assertEquals("[com.alrodor.SEND_MSG doodle c1 5]", sent().toString());

        // The peer's shape lands on the canvas.
        int shapes = count(activity.doodleView.getShapes());
        receive(new JSONObject().put("Version", 2).put("MsgType", 5).put("FileSequenceNumber", activity.fileSequenceNumber)
                .put("Doodles", new org.json.JSONArray().put(new DoodleShape(1, 0, 10, new android.graphics.Point(5, 5), 3)
                        .toJsonArray())));
        assertEquals(shapes + 1, count(activity.doodleView.getShapes()));
    }

    @Test
    public void remoteStartAlertsTheUserAndAnswersTheInviter() throws Exception {
        DoodleActivity activity = start(new Intent("com.alrodor.MSG").setType("x-alrodor/startdoodle"));
        assertEquals("[com.alrodor.ALERT null null, com.alrodor.SEND_MSG doodle c1 3]", sent().toString());
        // The side with the larger number draws with odd sequence numbers.
        assertTrue(activity.useOddSequenceNumbers);
    }

    /** A peer of this build advertises the doodle start; its request opens the doodle once accepted. */
    @Test
    public void aPeersStartRequestOpensTheDoodleThroughTheDialog() throws Exception {
        ServiceContext service = new ServiceContext(app);
        service.getHandlerHub().start();
        // The other phone of this build sends the same capabilities in the call.
        RemoteCapabilities.resetInstance();
        RemoteCapabilities.parse(service.getCapabilities().buildCapabilitiesString());
        assertTrue(RemoteCapabilities.getInstance().isMsgTypeSupported("startdoodle"));

        // DoodleSession's start request, as the peer's JsonSender sends it.
        service.getCallHandler().handleJson(new JSONObject().put("type", "startdoodle")
                .put("action", "start_app").put("correlator", "c1"));
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals("The other caller wants to doodle with you.", ask.getStringExtra("auth msg"));
        Robolectric.buildActivity(JSONAuthDialog.class, ask).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent doodle = shadowOf(app).getNextStartedActivity();
        assertEquals(DoodleActivity.class.getName(), doodle.getComponent().getClassName());

        sent();
        start(doodle);
        assertEquals("[com.alrodor.ALERT null null, com.alrodor.SEND_MSG doodle c1 3]", sent().toString());
    }

    private static int count(Iterable shapes) {
        int n = 0;
        for (Object o : shapes) {
            n++;
        }
        return n;
    }

    @Test
    public void backSavesHistoryWithoutReplacingTheCanvasAndStopsThePeer() throws Exception {
        DoodleActivity activity = start(new Intent("com.alrodor.ACTIVITY"));
        stroke(activity.doodleView);
        sent();
        activity.onBackPressed();
        // The history icon is a thumbnail; the canvas keeps no captured image.
        assertNull(activity.doodleView.getDrawable());
        assertTrue(sent().contains("com.alrodor.SEND_MSG stopdoodle c1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneWaySendsTheDoodleBySmsAndDropsTheFileWhenCancelled() throws Exception {
        DoodleActivity activity = start(new Intent("com.alrodor.ACTIVITY").putExtra("com.alrodor.connection_mode", 1));
        View send = activity.findViewById(R.id.send_button);
        assertEquals(View.VISIBLE, send.getVisibility());
        stroke(activity.doodleView);
        send.performClick();

        ShadowActivity.IntentForResult sms = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, sms.requestCode);
        assertEquals("com.alrodor.SEND_SMS", sms.intent.getAction());
        assertEquals("image/jpeg", sms.intent.getType());
        assertEquals(1, sms.intent.getIntExtra("com.alrodor.connection_mode", 0));
        File file = new File(sms.intent.getData().getPath());
        assertTrue(file.length() > 0);

        shadowOf(activity).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
        assertFalse(file.exists());

        // A send that went out is written to history as an outgoing doodle.
        send.performClick();
        sms = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(sms.intent, Activity.RESULT_OK, null);
        Cursor history = null;
        for (int i = 0; i < 200 && (history == null || history.getCount() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            if (history != null) {
                history.close();
            }
            history = app.getContentResolver().query(AppUris.appUri, null, "direction = 4", null, null);
        }
        assertTrue(history.moveToFirst());
        assertEquals(sms.intent.getData().toString(), Intent.parseUri(
                history.getString(history.getColumnIndex("intentString")), 0).getData().toString());
        history.close();
    }

    /** A JPEG of the given size in the cache, for the editor to open. */
    private File jpeg(int width, int height) throws Exception {
        File image = File.createTempFile("edit", ".jpg", app.getCacheDir());
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return image;
    }

    @Test
    public void editorOpensAnImageAndSavesTheDrawing() throws Exception {
        File image = jpeg(40, 30);
        DoodleActivity activity = start(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(image), "image/jpeg")
                .putExtra("com.alrodor.connection_mode", 1).putExtra("delete_file", true));
        assertNotNull(activity.doodleView.getDrawable());
        assertFalse(image.exists());

        activity.findViewById(R.id.fileTextView).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(2);
        assertEquals(app.getString(R.string.doodle_saved), ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStorageDirectory().listFiles();
        boolean found = false;
        for (File f : saved) {
            found |= f.getName().startsWith("Doodle") && f.getName().endsWith(".jpg");
        }
        assertTrue(found);
    }

    @Test
    public void aSmallUprightImageIsShownAsItIs() throws Exception {
        DoodleActivity activity = start(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(jpeg(30, 40)), "image/jpeg")
                .putExtra("com.alrodor.connection_mode", 1));
        assertFalse(((BitmapDrawable) activity.doodleView.getDrawable()).getBitmap().isRecycled());
    }
}
