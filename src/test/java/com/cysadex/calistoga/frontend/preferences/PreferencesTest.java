package com.cysadex.calistoga.frontend.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;

import com.alrodor.client.R;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.service.registration.RegistrationStore;

import backend.BackendServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: the hidden sections, the secret id, the reset dialogs, and the e-mail update screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void hiddenSectionsAppearOnlyForTapsAndPassphrase() {
        Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
        assertNull(prefs.findPreference("test only"));
        assertNull(prefs.findPreference("user hidden"));
        assertNull(prefs.findPreference("secret id emulator"));
        assertNull(prefs.findPreference("registered email"));
        assertEquals(prefs.getString(R.string.preference_reg_required),
                prefs.findPreference("phone_number").getSummary());

        Preference phone = prefs.findPreference("phone_number");
        for (int i = 0; i < 4; i++) {
            prefs.onPreferenceClick(phone);
        }
        // A pause of more than 500 ms starts the count again.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        prefs.onPreferenceClick(phone);
        assertNull(prefs.findPreference("test only"));
        for (int i = 0; i < 4; i++) {
            prefs.onPreferenceClick(phone);
        }
        assertNotNull(prefs.findPreference("test only"));

        Preference passphrase = prefs.findPreference("enable user hidden");
        assertTrue(prefs.onPreferenceChange(passphrase, "not it"));
        assertNull(prefs.findPreference("user hidden"));
        prefs.onPreferenceChange(passphrase, "i LOVE alrodor");
        assertNotNull(prefs.findPreference("user hidden"));
    }

    @Test
    public void secretIdGoesToTheRegistrationStoreNotThePreferences() {
        Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
        for (int i = 0; i < 5; i++) {
            prefs.onPreferenceClick(prefs.findPreference("phone_number"));
        }
        assertFalse(prefs.onPreferenceChange(prefs.findPreference("secret id"), " p=%2B12025550123&e=-1 "));
        RegistrationStore store = new RegistrationStore(prefs);
        assertEquals("p=%2B12025550123&e=-1", store.getCellularSecretId());
        assertEquals("+12025550123", store.getCellularPhoneNumber());
        assertNull(PreferenceManager.getDefaultSharedPreferences(prefs).getString("secret id", null));
    }

    @Test
    public void emulatorTakesAFakeNumberFromTheServer() throws Exception {
        ShadowBuild.setModel("google_sdk");
        BackendServer server = new BackendServer().start();
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("host suffix", server.getHostSuffix()).commit();
            Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
            for (int i = 0; i < 5; i++) {
                prefs.onPreferenceClick(prefs.findPreference("phone_number"));
            }
            assertTrue(prefs.onPreferenceClick(prefs.findPreference("secret id emulator")));
            RegistrationStore store = new RegistrationStore(prefs);
            String number = store.getCellularPhoneNumber();
            assertTrue(number, number.startsWith("+1555020"));
            assertTrue(store.getCellularSecretId().startsWith("p=%2B1555020"));
            assertTrue(ShadowToast.getTextOfLatestToast(),
                    ShadowToast.getTextOfLatestToast().startsWith("Fake phone number set to " + number + ", valid until "));
        } finally {
            server.stop();
        }
    }

    @Test
    public void resetDialogsClearOnlyOnOk() {
        Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(prefs);
        shared.edit().putString("email app", "org.example.mail/.Compose").commit();
        ResetActivityChoicesDialog choices = new ResetActivityChoicesDialog(prefs, null);
        choices.onDialogClosed(false);
        assertTrue(shared.contains("email app"));
        choices.onDialogClosed(true);
        assertFalse(shared.contains("email app"));

        RegistrationStore store = new RegistrationStore(prefs);
        store.setCellularSecretId("p=%2B12025550123");
        new ResetActivationDialog(prefs, null).onDialogClosed(true);
        assertNull(new RegistrationStore(prefs).getCellularSecretId());
    }

    @Test
    public void updateEmailUploadsAndFinishesOnSuccess() {
        UpdateEmailActivity update = Robolectric.buildActivity(UpdateEmailActivity.class).setup().get();
        View next = update.findViewById(R.id.profile_submit_button);
        ((android.widget.EditText) update.findViewById(R.id.activate_email_box)).setText("me@example.com");
        assertTrue(next.isEnabled());
        update.onProfileNextPressed(next);

        Intent upload = StartedServices.next("com.alrodor.UPLOAD_PROFILE");
        assertEquals("com.alrodor.UPLOAD_PROFILE", upload.getAction());
        assertEquals("me@example.com", upload.getStringExtra("email"));

        update.sendBroadcast(new Intent("com.alrodor.PROFILE_UPLOAD_FAILED"));
        ShadowLooper.idleMainLooper();
        assertEquals(update.getString(R.string.profile_upload_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        update.sendBroadcast(new Intent("com.alrodor.PROFILE_UPLOAD_OK"));
        ShadowLooper.idleMainLooper();
        assertTrue(update.isFinishing());
    }
}
