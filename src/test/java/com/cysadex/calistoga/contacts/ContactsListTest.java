package com.cysadex.calistoga.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrodor.client.R;
import com.cysadex.calistoga.frontend.without.WithoutActivity;
import com.cysadex.calistoga.service.registration.RegistrationStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendServer;

/** The contacts tab: which contacts have Alrodor (asked of the server), and a contact's actions. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private long ann;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("host suffix", server.getHostSuffix()).commit();
        RegistrationStore registration = new RegistrationStore(app);
        registration.storeCellularPhoneNumber("+15550000");
        registration.setCellularSecretId(server.register("+15550000"));
        server.register("+15550001");
        FakeContactsProvider contacts = FakeContactsProvider.install();
        ann = contacts.addContact("Ann", "+15550001");
        contacts.addContact("Bob", "+15550002");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void firstLaunchShowsAlrodorContactsThenContactActions() {
        ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.contacts_title_alrodor), list.getTitle());
        ListView view = list.getListView();
        assertEquals(1, view.getAdapter().getCount());
        View row = view.getAdapter().getView(0, null, view);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.display_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.has_alrodor_icon)).getDrawable());

        view.performItemClick(row, 0, view.getAdapter().getItemId(0));
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(ann, details.getLongExtra("contact_id", -1));

        ContactDetailsActivity activity = Robolectric.buildActivity(ContactDetailsActivity.class, details).setup().get();
        ListView actions = activity.getListView();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());
        assertEquals(3, actions.getAdapter().getCount()); // call, send, view contact
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550001", call.getDataString());

        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(WithoutActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("+15550001", send.getStringExtra("com.alrodor.remote_number"));
        assertTrue(send.getBooleanExtra("com.alrodor.ALRODOR_NUMBER", false));
    }

    @Test
    public void filterMenuSwitchesToAllContacts() {
        ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.contact_list_menu_filter_alrodor).isVisible());
        ((RoboMenuItem) menu.findItem(R.id.contact_list_menu_filter_all)).click();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.contacts_title_all), list.getTitle());
        assertEquals(2, list.getListView().getAdapter().getCount());
        assertNull(((ImageView) list.getListView().getAdapter().getView(1, null, null)
                .findViewById(R.id.has_alrodor_icon)).getDrawable());
    }
}
