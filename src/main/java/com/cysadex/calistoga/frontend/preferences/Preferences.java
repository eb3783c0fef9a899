package com.cysadex.calistoga.frontend.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.analytics.AnalyticsSession;
import com.cysadex.calistoga.contacts.AccountInitializer;
import com.cysadex.calistoga.service.counterpath.CounterPathReceiver;
import com.cysadex.calistoga.service.registration.AccountStatusResult;
import com.cysadex.calistoga.service.registration.NumberType;
import com.cysadex.calistoga.service.registration.RegistrationContext;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.AppInfo;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;
import com.alrodor.client.R;

import java.sql.Timestamp;

/**
 * Activity to allow the user to configure settings for the app.
 *
 */
public class Preferences extends PreferenceActivity implements OnPreferenceChangeListener,
                                                              OnPreferenceClickListener
{
    /**
     * These are the keys of stored per-activity choices; ResetActivityChoicesDialog removes each
     * of them.
     */
    public static final String[] activityKeys = {"email app"};
    private PreferenceCategory testCategory;
    private int clickCount;
    private long lastClickTime;
    private AnalyticsSession analytics;
    private PreferenceCategory hiddenCategory;
    
    /**
     * Check whether email preferences are enabled.
     */
    public static boolean isEmailEnabled(Context context)
    {
        // Returns false when "use email" has never been set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use email", false);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        analytics = new AnalyticsSession(this);
        // The session starts here, is resumed and paused in onStart and onStop, and ends in
        // onDestroy.
        analytics.start();

        addPreferencesFromResource(R.xml.preferences);

        // Listeners are attached before any category is removed, so categories added back later
        // still have them.
        attachChangeListeners(getPreferenceScreen());

        // Set summary text for various preference items.  The code here doesn't fetch the summary from the
        // preferences.xml, because it's useful to be able to update it dynamically.

        EditTextPreference hostPreference = (EditTextPreference)findPreference("host suffix");
        if (hostPreference != null)
        {
            hostPreference.setSummary(summaryFor(hostPreference.getText()));
        }

        // Assumes the XML defines "version_number"; no null check is made.
        findPreference("version_number").setSummary(AppInfo.getPackageInfo(this).versionName);

        testCategory = (PreferenceCategory)findPreference("test only");
        hiddenCategory = (PreferenceCategory)findPreference("user hidden");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String hiddenEnabled = prefs.getString("enable user hidden", "");

        // The hidden category stays only when the stored "enable user hidden" value matches a
        // fixed passphrase, ignoring case. onPreferenceChange adds it back when a matching value
        // is entered.
        if (!"I love Alrodor".equalsIgnoreCase(hiddenEnabled))
        {
            if (hiddenCategory != null)
            {
                // Remove the hidden category if it is present and should not be.
                PreferenceGroup devSettings =
                    (PreferenceGroup)findPreference("developer options");
                devSettings.removePreference(hiddenCategory);
            }
        }

        RegistrationStore registration = new RegistrationStore(this);
        // The registered email entry is shown only once the cellular number is registered.
        if (!registration.isCellularRegistered())
        {
            ((PreferenceGroup)findPreference("phone details")).removePreference(
                    findPreference("registered email"));
        }

        // Remove any development options that aren't appropriate to this build.

        Preference secretIdEmulatorPreference = findPreference("secret id emulator");
        // An emulator is recognised by its model name. Only there does the fake-registration
        // button stay.
        if ("google_sdk".equals(Build.MODEL))
        {
            // On an emulator, we want to allow fake phone number registration.  Hook up
            // the click handler...
            secretIdEmulatorPreference.setOnPreferenceClickListener(this);
        }
        else
        {
            // On a real device, we want to prevent fake registration.  Remove the button...
            PreferenceGroup ourDeveloperOptions =
                    (PreferenceGroup)findPreference("developer options");
            testCategory.removePreference(secretIdEmulatorPreference);
            ourDeveloperOptions.removePreference(secretIdEmulatorPreference);
        }

        // Hide the "ad removal" preference unless running under the release package name.
        if (!"com.alrodor.client".equals(getPackageName()) &&
            !"com.alrodor.client".equals(getPackageName()))
        {
            // Reached only when the package name differs from the release name. Both lookups may
            // be absent, so both are null-checked.
            Preference adRemovalPreference = findPreference("ad removal");
            PreferenceGroup originalPackageSettings =
                            (PreferenceGroup)findPreference("alrodor details");
            if (adRemovalPreference != null &&
                originalPackageSettings != null)
            {
                originalPackageSettings.removePreference(adRemovalPreference);
            }
        }

        // set up the phone number 'button'
        PreferenceScreen phonePref = (PreferenceScreen)findPreference("phone_number");
        // Clicks on the phone number also count toward revealing the test category; see
        // onPreferenceClick.
        phonePref.setOnPreferenceClickListener(this);

        updateRegistrationSummary(phonePref, NumberType.CELLULAR);
        
        // Runs before the VoIP summary below is computed, since that summary reads the
        // registration store.
        CounterPathReceiver.storeVoipCredentials(this);
        Preference preference = findPreference("voip_number");
        updateRegistrationSummary(preference, NumberType.VOIP);

        // The test category starts hidden. Five quick taps on the phone number add it back.
        getPreferenceScreen().removePreference(testCategory);
    }

    @Override
    protected void onDestroy()
    {
        analytics.stop();

        super.onDestroy();
    }

    /**
     * Updates the summary field of a preference item, to show the user the status of their
     * 'registration'.
     * @param p The preference (which is assumed to be of a sufficient type to have a summary field).
     * @param numberType The type of the number to describe.
     */
    private void updateRegistrationSummary(Preference p, NumberType numberType)
    {
        // A null preference falls back to "phone_number", as the emulator click handler relies on.
        if (p == null)
        {
            p = findPreference("phone_number");
        }

        RegistrationStore registratonStore = new RegistrationStore(this);

        // Order of precedence: a registered number is shown as the number; otherwise a timed-out
        // registration is shown as in progress; otherwise registration is shown as required.
        if (registratonStore.isRegistered(numberType))
        {
            p.setSummary(registratonStore.getPhoneNumber(numberType));
        }
        else if (registratonStore.isRegistrationTimedOut(numberType))
        {
            p.setSummary(getString(R.string.preference_reg_in_progress));
        }
        else
        {
            p.setSummary(getString(R.string.preference_reg_required));
        }
    }

    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        String key = preference.getKey();
        Logger.verbose("Preferences", "Preference change for key " + key);

        if ("secret id".equals(key))
        {
            // The secret id is kept in the registration store, so the preference value itself is not saved.
            RegistrationStore registrationStore = new RegistrationStore(this);
            // The value is trimmed and cleaned before storing, and the cellular phone number is
            // taken from its P parameter.
            String secretId = PhoneNumberUtils2.cleanUrlParams(((String)newValue).trim());
            registrationStore.setCellularSecretId(secretId);
            registrationStore.storeCellularPhoneNumber(PhoneNumberUtils2.getPParameter(secretId));
            // Returning false stops the framework saving the raw value to SharedPreferences.
            return false;
        }
        else
        {
            // Logged as "key:value", for example "host suffix:" followed by the new suffix.
            Analytics.logEvent("User changed a preference", "Pref key:value", key + ":" + newValue);

            if ("host suffix".equals(key))
            {
                preference.setSummary(summaryFor((String)newValue));
            }
            else if ("contact launch".equals(key))
            {
                // Enabling creates the accounts; disabling removes the account.
                if ((Boolean)newValue)
                {
                    new AccountInitializer(this).initializeAccounts(false);
                }
                else
                {
                    new AccountInitializer(this).removeAlrodorAccount();
                }
            }
            else if ("enable user hidden".equals(key))
            {
                String newValueString = (String)newValue;
                if ("I love Alrodor".equalsIgnoreCase(newValueString))
                {
                    PreferenceScreen ourDeveloperOptions =
                                    (PreferenceScreen)findPreference("developer options");
                    // This only adds the category. Entering a non-matching value later does not
                    // remove it.
                    ourDeveloperOptions.addPreference(hiddenCategory);
                }
            }
        }

        // Returning true lets the framework save the new value.
        return true;
    }

    public boolean onPreferenceClick(Preference preference)
    {
        String key = preference.getKey();
        if ("phone_number".equals(key))
        {
            long now = SystemClock.elapsedRealtime();

            Logger.verbose("Preferences", "click on phone number at " + now);
            
            // The first click, or a gap of more than 500 ms, restarts the count. Five clicks, each
            // within 500 ms of the one before, reveal the test category.
            if (lastClickTime == 0 || now - lastClickTime > 500)
            {
                Logger.verbose("Preferences", "reset click count");
                clickCount = 0;
            }

            clickCount++;
            lastClickTime = now;

            // The test is equality, so the sixth and later quick clicks do not add the category
            // again.
            if (clickCount == 5)
            {
                getPreferenceScreen().addPreference(testCategory);
            }
            
            return true;
        }
        
        if ("secret id emulator".equals(key))
        {
            RegistrationStore registrationStore = new RegistrationStore(this);
            RegistrationContext registrationContext = new RegistrationContext(this);
               
            try
            {
                AccountStatusResult accountStatus = registrationContext.getHttpLayer().fetchEmulatorSecret();
                
                // The stored number is cleared first, so the number read back below comes only
                // from the saved result.
                registrationStore.storeCellularPhoneNumber((String)null);
                registrationStore.saveRegistrationResult(accountStatus);
                
                String phoneNumber = registrationStore.getCellularPhoneNumber();
                
                // The E parameter is in seconds, hence the multiplication by 1000 for Timestamp. A
                // value of -1 means there is no expiry, and the expiry text is left out.
                long expiryTime = PhoneNumberUtils2.getEParameter(registrationStore.getCellularSecretId());
                Toast.makeText(this, "Fake phone number set to " + phoneNumber + 
                                     (expiryTime != -1 ? ", valid until " + new Timestamp(expiryTime * 1000) : ""),
                  3000).show();
                updateRegistrationSummary(null, NumberType.CELLULAR);
            }
            catch (Exception e)
            {
                // Any failure in fetching or saving ends up here and only shows a toast.
                Toast.makeText(this, "Fake number registration failed", 3000).show();
            }
            
            return true;
        }

        // Returning false lets other keys get default click handling.
        return false;
    }

    /**
     * Given a preference value, return an appropriate summary for the preferences menu item that
     * shows it to the user.
     *
     * @return  If value is nonempty, returns value. If value is empty, returns a description of the default.
     */
    private String summaryFor(String value)
    {
        // For example, null or "" gives "Default (" plus the server suffix string plus ")".
        return (value == null || value.length() == 0) ? "Default (" + getString(R.string.calistoga_server_suffix) + ")" : value;
    }

    /**
     * Recursively attach this object as a change listener to all items of the given PreferenceGroup.
     */
    private void attachChangeListeners(Preference item)
    {
        // Only keyed preferences get the listener. Groups are recursed into whether or not they
        // have a key.
        if (item.hasKey())
        {
            item.setOnPreferenceChangeListener(this);
        }

        if (item instanceof PreferenceGroup)
        {
            PreferenceGroup group = (PreferenceGroup)item;
            for (int i = 0, n = group.getPreferenceCount(); i < n; i++)
            {
                Preference pref = group.getPreference(i);
                Logger.verbose("Preferences", "item " + i + " " + pref);
                attachChangeListeners(pref);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Pairs with the pause in onStop.
        analytics.resume();
    }

    @Override
    protected void onStop()
    {
        analytics.pause();

        super.onStop();
    }
}
