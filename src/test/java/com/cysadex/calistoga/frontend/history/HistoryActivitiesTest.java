package com.cysadex.calistoga.frontend.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;
import com.cysadex.calistoga.frontend.without.WithoutActivity;
import com.cysadex.calistoga.service.ContactDetails;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The history screens: contacts with history, newest first, each opening its own history, calling or
 * messaging the number and deleting its history; a received contact found by name and viewed; and the
 * debug tool that deletes the whole history database.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Contacts as the phone's contacts app keeps them: just Ann, id 42. */
    public static final class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI) && "Ann".equals(args[0])) {
                c.addRow(new Object[] {42L});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void log(String number) {
        ContactDetails.setLocalParty(app, "+15550001111");
        ContactDetails.setRemoteParty(app, number);
        HistoryLogger logger = new HistoryLogger(app);
        logger.setAppName("Text");
        logger.setShortDesc("hello");
        logger.setDirection(1);
        logger.writeEntry(true);
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
    }

    private static MenuItem menuItem(final int id, final int position) {
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class[] {MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? (Object) id
                        : method.getName().equals("getMenuInfo")
                        ? new AdapterView.AdapterContextMenuInfo(null, position, 0) : null);
    }

    @Test
    public void contactListOpensCallsMessagesAndDeletesAContactsHistory() throws Exception {
        log("+15550006666");
        Thread.sleep(5);
        log("+15550007777");
        ContactHistoryActivity activity = Robolectric.buildActivity(ContactHistoryActivity.class,
                new Intent(app, ContactHistoryActivity.class)).setup().get();
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AppHistoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("+15550007777", open.getStringExtra("contact"));

        activity.onContextItemSelected(menuItem(3, 1));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550006666", call.getDataString());

        activity.onContextItemSelected(menuItem(4, 1));
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(WithoutActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("+15550006666", message.getStringExtra("com.alrodor.remote_number"));

        activity.onContextItemSelected(menuItem(2, 0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getListView().getAdapter().getCount());
    }

    @Test
    public void appHistoryMenuCallsTheContact() {
        AppHistoryActivity activity = Robolectric.buildActivity(AppHistoryActivity.class,
                new Intent(app, AppHistoryActivity.class).putExtra("contact", "+15550008888")).setup().get();
        shadowOf(activity).clickMenuItem(R.id.history_menu_call);
        assertEquals("tel:+15550008888", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void receivedContactIsFoundByNameAndViewed() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ReceivedContactViewerActivity activity = Robolectric.buildActivity(ReceivedContactViewerActivity.class,
                new Intent(app, ReceivedContactViewerActivity.class).putExtra("extraContactName", "Ann")).setup().get();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42"), view.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteDatabaseToolRemovesTheHistoryDatabase() {
        log("+15550009999");
        assertTrue(app.getDatabasePath("history.db").exists());
        DeleteDbaseActivity activity = Robolectric.buildActivity(DeleteDbaseActivity.class,
                new Intent(app, DeleteDbaseActivity.class)).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(app.getDatabasePath("history.db").exists());
        assertTrue(activity.isFinishing());
    }
}
