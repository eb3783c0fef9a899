package com.cysadex.calistoga.service.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.util.ApiKeyValidator;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;

/**
 * Wrapper around the Shared Preferences used by the registration/activation process
 *
 */
public final class RegistrationStore {
    private final Context context;
    /**
     * One preferences file per NumberType, indexed by the enum ordinal.
     */
    private final SharedPreferences[] preferences;

    public RegistrationStore(final Context context) {
        this.context = context;

        preferences = new SharedPreferences[NumberType.values().length];
        for (NumberType type : NumberType.values()) {
            // Cellular numbers use the base preference name; other types append their name.
            String preferenceName = "RegistrationStore";
            if (type != NumberType.CELLULAR) {
                // VOIP uses "RegistrationStoreVOIP". Renaming an enum constant changes its file
                // name and leaves its stored data behind.
                preferenceName += type.toString();
            }
            // Mode 0 is MODE_PRIVATE.
            preferences[type.ordinal()] = this.context.getSharedPreferences(preferenceName, 0);
        }
    }

    /**
     * Sets the state of a number.
     * 
     * @param state the number's state
     * @param type the type of number
     */
    private void setNumberState(final int state, NumberType type) {
        // commit() writes synchronously, as do all the setters here, so a value is persisted
        // before the next step reads it.
        preferences[type.ordinal()].edit().putInt("number state", state).commit();
    }

    /**
     * Gets the state associated with a number.
     * 
     * @param type the type of number
     * @return the state
     */
    private int getNumberState(NumberType type) {
        // Defaults to 0 when never set. incrementAttempts caps it at 2.
        return preferences[type.ordinal()].getInt("number state", 0);
    }

    /**
     * @return the subscriber id, or null if it is inaccessible
     */
    private String getSubscriberId() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // May return null, for example without a SIM. getPhoneNumber handles that case explicitly.
        return tm.getSubscriberId();
    }

    /**
     * Gets the stored cellular number, if the phone matches the information saved.
     * 
     * @return phone number or null
     */
    public String getCellularPhoneNumber() {
        return getPhoneNumber(NumberType.CELLULAR);
    }

    /**
     * Gets the stored number, if the phone matches the information saved.
     * 
     * @param type the type of number to retrieve
     * @return the number, or null if the phone doesn't match the information saved
     */
    public String getPhoneNumber(NumberType type) {
        SharedPreferences prefs = preferences[type.ordinal()];

        String phone = prefs.getString("phone number", null);
        String subId = getSubscriberId();
        String storedSubId = prefs.getString("sub id", null);

        // Return the stored number only if the stored subscriber id matches the current one. If
        // both are null, the number is kept. If exactly one is null, or the two ids differ, null
        // is returned, so a SIM change hides the old number.
        if ((subId != null) || (storedSubId != null)) {
            if (storedSubId == null
                    || !storedSubId.equals(subId)) {
                phone = null;
            }
        }

        return phone;
    }

    public void setLastResult(final int status) {
       NumberType type = NumberType.CELLULAR;

        preferences[type.ordinal()].edit().
                putInt("last result", status).
                commit();
    }

    public void setServerNonce(final RegistrationInfo info) {
        SharedPreferences prefs = preferences[NumberType.CELLULAR.ordinal()];
        prefs.edit().
                putString("server_nonce", info.getServerNonce()).
                commit();

    }

    /**
     * Stores the results of registration in a shared preference.
     * 
     * @param result the result to store
     */
    public void saveRegistrationResult(final AccountStatusResult result) {
        NumberType number_type = NumberType.CELLULAR;
        // Derive and store a number from the secret id only when no number valid for the current
        // subscriber is stored.
        if (getPhoneNumber(number_type) == null || number_type != NumberType.CELLULAR) {
            String pParam = result.getSecretId();
            if (pParam != null) {
                storePhoneNumber(PhoneNumberUtils2.getPParameter(pParam), number_type);
            }
        }

        SharedPreferences prefs = preferences[number_type.ordinal()];
        // Overwrites any earlier "last result", for example the -1 set by resetTimestamp.
        prefs.edit().
                putString("secret id", result.getSecretId()).
                putInt("last result", result.getStatusCode()).
                commit();
    }

    public void setLastError(final Exception e) {
        NumberType type = NumberType.CELLULAR;

        // Result 1 marks failure. A null localized message removes "last error", because putString
        // with null acts as remove.
        preferences[type.ordinal()].edit().
                putString("last error", e.getLocalizedMessage()).
                putInt("last result", 1).
                commit();
    }

    /**
     * Stores a new client nonce ahead of up to nine previously stored ones.
     * 
     * @param nonce the new client nonce
     */
    public void addClientNonce(String nonce) {
        NumberType type = NumberType.CELLULAR;
        SharedPreferences prefs = preferences[type.ordinal()];
        // Stored as one colon-separated string, newest first. Example: stored "a:b" plus new "c"
        // gives "c:a:b". At most nine old entries are kept, so ten in total, and the oldest drops
        // off.
        String oldNoncesString = prefs.getString("client nonce", null);
        if (oldNoncesString != null) {
            // A nonce containing ':' would be split into separate entries, both here and in
            // hasClientNonce.
            String[] oldNonces = oldNoncesString.split(":");
            StringBuilder b = new StringBuilder(nonce);
            int numTosave = oldNonces.length;
            if (numTosave > 9) {
                numTosave = 9;
            }
            for (int n = 0; n < numTosave; n++) {
                b.append(":").append(oldNonces[n]);
            }
            nonce = b.toString();
        }
        Logger.verbose("RegistrationStore", "Storing client nonces:: " + nonce);
        // Each new nonce restarts the pending-attempt clock that isRegistrationTimedOut reads.
        prefs.edit().
                putString("client nonce", nonce).
                putLong("timestamp", System.currentTimeMillis()).
                commit();
    }

    /**
     * Sets the phone number, subscriber ID, and user ID
     * 
     * @param phone
     *            the phone number to set
     * @param type
     *            the type of number
     */
    public void storePhoneNumber(final String phone, final NumberType type) {
        SharedPreferences prefs = preferences[type.ordinal()];

        // Saves the current subscriber id with the number, for getPhoneNumber to compare later.
        // The user id is the MD5 hex of the number.
        prefs.edit().
                putString("phone number", phone).
                putString("sub id", getSubscriberId()).
                putString("user id", ApiKeyValidator.md5Hex(phone)).
                commit();
    }

    /**
     * @return the secret id, if the phone matches the information saved
     */
    public String getCellularSecretId() {
        return getSecretId(NumberType.CELLULAR);
    }

    /**
     * Gets the secret id associated with a number.
     *
     * @param type the association of the number
     * @return the secret id
     */
    public String getSecretId(NumberType type) {
        SharedPreferences prefs = preferences[type.ordinal()];
        // Unlike the phone number, the secret id is not checked against the subscriber id.
        String secretId = prefs.getString("secret id", null);

        return secretId;
    }

    public void setCellularNumberState(final int status) {
        setNumberState(status, NumberType.CELLULAR);
    }

    public void storeCellularPhoneNumber(final String phoneNumber) {
        storePhoneNumber(phoneNumber, NumberType.CELLULAR);
    }

    public void setSecretId(final String secretId, NumberType type) {
        preferences[type.ordinal()].edit().
                putString("secret id", secretId).
                commit();
    }

    /**
     * Clears all stored registration data.
     */
    public void clearAll() {
        for (SharedPreferences prefs : preferences) {
            // Clears the file of every number type, not just cellular.
            prefs.edit().clear().commit();
        }
    }

    /**
     * Determines whether a it has been allocated a secret id and a phone number
     * for a given type.
     * 
     * @return true if registered
     */
    public boolean isRegistered(NumberType type) {
        // Requires both a secret id and a number valid for the current subscriber, so a SIM change
        // makes this false.
        return getSecretId(type) != null && getPhoneNumber(type) != null;
    }

    /**
     * Determines whether a specific client nonce has been stored.
     * 
     * @param nonce the nonce to check
     * @return true if the nonce is among the stored ones
     */
    public boolean hasClientNonce(final String nonce) {
        // Only cellular nonces are checked. nonce must be non-null, because equals is called on
        // it.
        SharedPreferences prefs = preferences[NumberType.CELLULAR.ordinal()];
        String nonceString = prefs.getString("client nonce", null);
        if (nonceString != null) {
            Logger.verbose("RegistrationStore", "nonceString is: " + nonceString);
            String[] nonces = nonceString.split(":");
            for (String storedNonce : nonces) {
                if (nonce.equals(storedNonce)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setCellularSecretId(final String secretId) {
        setSecretId(secretId, NumberType.CELLULAR);
    }

    /**
     * @return true if the cellular number is registered
     */
    public boolean isCellularRegistered() {
        return isRegistered(NumberType.CELLULAR);
    }

    /**
     * Checks the cellular registration state; see {@link #isRegistrationTimedOut(NumberType)}.
     * 
     * @return true if a cellular registration attempt is still pending
     */
    public boolean isCellularTimedOut() {
        return isRegistrationTimedOut(NumberType.CELLULAR);
    }

    /**
     * Determines whether a registration attempt is still pending: not registered, a client
     * nonce stored, no result recorded yet and the timeout not exceeded.
     * 
     * @param type
     *            the type of registration to check the status of
     * @return true if a registration attempt is still pending
     */
    public boolean isRegistrationTimedOut(NumberType type) {
        // If registered, or never started (no stored nonce), nothing is pending.
        if (isRegistered(type) || preferences[type.ordinal()].getString("client nonce", null) == null) {
            return false;
        }

        SharedPreferences prefs = preferences[type.ordinal()];
        // -1 means no result has been recorded yet; resetTimestamp sets it.
        int result = prefs.getInt("last result", -1);

        // A missing timestamp defaults to now, so it never counts as expired. 90000 ms is 90 s.
        // Example: timestamp 1,000,000 and now 1,095,000 give 1,090,000 < 1,095,000, so result
        // becomes 3 and the method returns false.
        long now = System.currentTimeMillis();

        // No result yet but the attempt is too old: treat it as timed out
        if (result == -1 && prefs.getLong("timestamp", now)
                + 90000L < now) {
            result = 3;
        }

        // True only while no result exists and the 90 s window has not passed; this is the
        // "pending" state described in the javadoc.
        return result == -1;
    }

    public void incrementAttempts() {
        NumberType type = NumberType.CELLULAR;
        int numAttempts = getNumberState(type);
        // Caps the count at 2. handleSmsResult may also set 2 directly.
        if (numAttempts < 2) {
            numAttempts++;
            setNumberState(numAttempts, type);
        }
    }

    public int getCellularNumberState() {
        return getNumberState(NumberType.CELLULAR);
    }

    /**
     * Resets the cellular nonce timestamp and clears the last result.
     */
    public void resetTimestamp() {
        NumberType type = NumberType.CELLULAR;
        // Setting -1 reopens the pending window that isRegistrationTimedOut checks.
        preferences[type.ordinal()].edit().
                putLong("timestamp", System.currentTimeMillis()).
                putInt("last result", -1).
                commit();
    }

    /**
     * Gets the region in which numbers without a country code are read: the SIM's country.
     *
     * @return the upper-case ISO code, empty when unknown
     */
    public String getDefaultRegion() {
        return new PhoneNumberUtils2(context).getSimCountryCode();
    }

    /**
     * Retrieves the user ID derived from the phone number, generating one if needed.
     */
    public String getUserId() {
        NumberType type = NumberType.CELLULAR;
        String userId = preferences[type.ordinal()].getString("user id", null);
        // Computed lazily and cached. Returns null when no number is valid for the current
        // subscriber. A cached id is not rechecked against the subscriber.
        if (userId == null) {
            String phoneNumber = getPhoneNumber(type);
            if (phoneNumber == null) {
                return null;
            }
            userId = ApiKeyValidator.md5Hex(phoneNumber);
            preferences[type.ordinal()].edit().putString("user id", userId).commit();
        }

        return userId;
    }
}
