package com.cysadex.calistoga.frontend.without;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrodor.client.R;
import com.alrodor.history.AppUris;
import com.alrodor.history.HistoryLogger;
import com.cysadex.calistoga.frontend.history.AppHistoryActivity;
import com.cysadex.calistoga.frontend.history.ReceivedContactViewerActivity;
import com.cysadex.calistoga.service.ContactDetails;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The per-number history list: the entries of one number, oldest first; tapping one starts its
 * stored intent again in history view; the menu deletes one entry or it and all older ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactHistoryFragmentTest {
    private static final String NUMBER = "+15550003333";
    private final Application app = RuntimeEnvironment.getApplication();

    private void log(String text) {
        HistoryLogger logger = new HistoryLogger(app);
        logger.setAppName("Text");
        logger.setShortDesc(text);
        logger.setDirection(1);
        logger.setIntent(new Intent(app, ReceivedContactViewerActivity.class).putExtra("extraContactName", text));
        logger.writeEntry(true);
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MenuItem menuItem(final int id, final int position) {
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class[] {MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? (Object) id
                        : method.getName().equals("getMenuInfo")
                        ? new AdapterView.AdapterContextMenuInfo(null, position, 0) : null);
    }

    private int rows() {
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(AppUris.numberUri, NUMBER),
                null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private ListView waitForList(ContactHistoryFragment fragment, int count) throws InterruptedException {
        ListView list = fragment.getListView();
        for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void listsTheNumbersEntriesViewsOneAgainAndDeletesOneOrOlder() throws Exception {
        ContactDetails.setLocalParty(app, "+15550001111");
        ContactDetails.setRemoteParty(app, NUMBER);
        log("first");
        log("second");
        log("third");
        AppHistoryActivity activity = Robolectric.buildActivity(AppHistoryActivity.class,
                new Intent(app, AppHistoryActivity.class).putExtra("contact", NUMBER)).setup().get();
        ContactHistoryFragment fragment = (ContactHistoryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.history);
        ListView list = waitForList(fragment, 3);

        shadowOf(list).performItemClick(0);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(ReceivedContactViewerActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("first", again.getStringExtra("extraContactName"));
        assertTrue(again.getBooleanExtra("inHistoryView", false));
        assertTrue(again.hasCategory("com.alrodor.category.ALRODOR"));

        fragment.onContextItemSelected(menuItem(2, 2));
        activity.getSupportFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows());
        waitForList(fragment, 2);

        fragment.onContextItemSelected(menuItem(3, 1));
        activity.getSupportFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows());
    }
}
