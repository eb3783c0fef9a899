package com.cysadex.calistoga.frontend.without;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrodor.client.R;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.service.ServiceState2;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The out-of-call session screen, opened from a contact's row or with a number: going interactive asks NetService to start the call session, the
 * wait times out after 45 s, an EXIT from a remote that cannot go interactive hides the offer, and
 * End session stops the service.
 */
@RunWith(RobolectricTestRunner.class)
public class WithoutActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void notInSession() {
        ServiceState2.getInstance().setState(4);
    }

    private WithoutActivity start() {
        Intent intent = new Intent(app, WithoutActivity.class)
                .putExtra("com.alrodor.remote_number", "+15550002222").putExtra("in-app_launch", true);
        return Robolectric.buildActivity(WithoutActivity.class, intent).setup().get();
    }

    /** The next service start with this action, skipping the others (analytics and the like). */
    private Button actionButton(WithoutActivity activity) {
        return (Button) activity.findViewById(R.id.action_button);
    }

    /** The contacts app's data rows: each row's DATA3 holds the number. */
    public static final class ContactData extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {"+15550002323"});
            return c;
        }
        @Override public String getType(Uri uri) { return "vnd.android.cursor.item/vnd.alrodor"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void viewingTheAppsRowOfAContactOpensTheSessionWithItsNumber() {
        Robolectric.setupContentProvider(ContactData.class, ContactsContract.AUTHORITY);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "5"), "vnd.android.cursor.item/vnd.alrodor");
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(WithoutActivity.class.getName(), info.activityInfo.name);

        WithoutActivity activity = Robolectric.buildActivity(WithoutActivity.class,
                view.setClassName(app, info.activityInfo.name)).setup().get();
        assertEquals("+15550002323", activity.remoteNumber);
        assertEquals("+15550002323", ((TextView) activity.findViewById(R.id.contact)).getText().toString());
    }

    @Test
    public void goInteractiveStartsTheCallSessionAndGivesUpAfter45Seconds() {
        WithoutActivity activity = start();
        assertEquals(app.getString(R.string.btn_go_interactive), actionButton(activity).getText().toString());
        actionButton(activity).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent command = StartedServices.next("com.alrodor.CALL_STARTED");
        assertEquals("com.alrodor.CALL_STARTED", command.getAction());
        assertEquals(NetService.class.getName(), command.getComponent().getClassName());
        assertEquals("+15550002222", command.getStringExtra("com.alrodor.remote_number"));
        assertFalse(command.getBooleanExtra("com.alrodor.INCOMING", true));
        assertTrue(command.getBooleanExtra("com.alrodor.WITHOUT", false));
        Intent back = command.getParcelableExtra("com.alrodor.CONN_CHANGE_ACTIVITY");
        assertEquals(WithoutActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(app.getString(R.string.status_waiting_for_remote_without),
                ((TextView) activity.findViewById(R.id.connection_status)).getText().toString());

        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        assertEquals(NetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.btn_go_interactive), actionButton(activity).getText().toString());
    }

    @Test
    public void exitFromARemoteThatCannotGoInteractiveWithdrawsTheOffer() {
        WithoutActivity activity = start();
        // Sent plainly: under Robolectric removeStickyBroadcast removes nothing, so a sticky EXIT would
        // keep clearStickyExit looping.
        app.sendBroadcast(new Intent("com.alrodor.EXIT").putExtra("com.alrodor.WITHOUT_CAPABLE", false));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, actionButton(activity).getVisibility());
        assertEquals(NetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Removes a sticky broadcast as a device does; Robolectric keeps it. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class StickyRemoving extends ShadowContextImpl {
        @Implementation
        protected void removeStickyBroadcast(Intent intent) {
            Map<String, Intent> sticky = ReflectionHelpers.getField(
                    Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
            sticky.remove(intent.getAction());
        }
    }

    @Test
    @Config(shadows = StickyRemoving.class)
    public void aStickyExitLeftByAnEarlierCallDoesNotEndTheNewSession() {
        app.sendStickyBroadcast(new Intent("com.alrodor.EXIT"));
        WithoutActivity activity = start();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, actionButton(activity).getVisibility());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void endSessionInInteractiveModeStopsTheServiceAndCloses() {
        ServiceState2.getInstance().setState(0);
        WithoutActivity activity = start();
        View chat = activity.findViewById(R.id.chat_fragments);
        assertEquals(View.VISIBLE, chat.getVisibility());
        activity.findViewById(R.id.end_session_button).performClick();
        assertEquals(NetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
