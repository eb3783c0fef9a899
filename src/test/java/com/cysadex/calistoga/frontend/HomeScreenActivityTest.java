package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;

import com.alrodor.client.R;
import com.cysadex.calistoga.frontend.activate.ActivateActivity;
import com.cysadex.calistoga.frontend.activate.InviteActivity;
import com.cysadex.calistoga.frontend.preferences.Preferences;
import com.cysadex.calistoga.service.registration.RegistrationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen: the "start tab" chosen by the launcher, its invite and settings buttons, and
 * the redirect of an unregistered user.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String currentTab(HomeScreenActivity home) {
        return ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    @Test
    public void opensTheStartTabAndItsButtonsOpenInviteAndSettings() {
        RegistrationStore store = new RegistrationStore(app);
        store.storeCellularPhoneNumber("+15550001111");
        store.setCellularSecretId("secret");
        String feedback = app.getString(R.string.feedback_title);

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent().putExtra("start tab", feedback)).setup().get();
        assertEquals(feedback, currentTab(home));

        home.invitePressed(null);
        assertEquals(InviteActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.settingsPressed(null);
        assertEquals(Preferences.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnregisteredUserIsSentToActivation() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, new Intent())
                .setup().get();
        assertEquals(app.getString(R.string.contacts_title), currentTab(home));
        assertTrue(home.isFinishing());
        assertEquals(ActivateActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
