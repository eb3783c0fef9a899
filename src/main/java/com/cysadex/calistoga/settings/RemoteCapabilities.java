/*
 * Holds what the remote side supports, parsed from JSON into one shared instance: excluded and
 * plugin MIME types, message types, a trust flag, a client id and a version. parse clears the
 * sets, seeds the plugin types with three defaults, then loads the JSON. MIME checks match exactly
 * or by the part before the slash. parse locks the instance, and the instance methods are
 * synchronized on that same instance.
 */
package com.cysadex.calistoga.settings;

import com.cysadex.calistoga.util.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteCapabilities {
    /**
     * Plugin MIME types that stay available even when the caps string is empty or has no
     * pluginMimeTypes.
     */
    private static final Set DEFAULT_MIME_TYPES = new HashSet();
    private Set excludedMimeTypes;
    private Set pluginMimeTypes;
    private Set msgTypes;
    private boolean trusted;
    private String clientId;
    private int version;
    private static RemoteCapabilities instance;

    static {
        DEFAULT_MIME_TYPES.add("image/jpeg");
        DEFAULT_MIME_TYPES.add("video/3gpp");
        DEFAULT_MIME_TYPES.add("text/x-vcard");
    }

    public RemoteCapabilities() {
        excludedMimeTypes = new HashSet();
        pluginMimeTypes = new HashSet();
        msgTypes = new HashSet();
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * A missing or non-array key leaves the set untouched, because optJSONArray then returns null.
     */
    private static void loadStringSet(Set set, String key, JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array!=null) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                set.add(array.getString(i));
            }
        }
    }

    private synchronized void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    /**
     * Exact match first, then the major type alone: image/png that is not in the set still matches
     * if image is; text, with no slash, matches only exactly.
     */
    private boolean matchesCapability(Set set, String item) {
        if (set.contains(item)) {
            return true;
        }
        String wildcard;

        int slash  = item.indexOf('/');
        if (slash==-1) {
            wildcard = null;
        } else {
            wildcard = item.substring(0, slash);
        }

        if (wildcard!=null) {
            Logger.verbose("RemoteCapabilities", "look for " + wildcard);
            return set.contains(wildcard);
        }

        return false;
    }

    public static synchronized RemoteCapabilities getInstance() {
        if (instance==null) {
            instance = new RemoteCapabilities();
        }
        return instance;
    }

    public static RemoteCapabilities parse(String caps) throws JSONException {
        Logger.info("RemoteCapabilities", "caps string is " + caps);
        RemoteCapabilities instance = getInstance();
        synchronized (instance) {
            // Only the sets are cleared; trusted, version and clientId keep their earlier values
            // unless the JSON below replaces them, so they also survive an empty caps string.
            instance.clearSets();
            instance.pluginMimeTypes.addAll(DEFAULT_MIME_TYPES);

            if (caps == null || caps.length() == 0) {
                return instance;
            }

            JSONObject json = new JSONObject(caps);

            loadStringSet(instance.excludedMimeTypes, "excludedMimeTypes", json);
            loadStringSet(instance.pluginMimeTypes, "pluginMimeTypes", json);
            loadStringSet(instance.msgTypes, "msgTypes", json);

            instance.setTrusted(json.optBoolean("remoteTrusted", false));
            // getInt and getString throw JSONException when version or client_id is absent, after
            // the sets and the trusted flag have already been updated.
            instance.version = json.getInt("version");
            instance.clientId = json.getString("client_id");

            return instance;
        }
    }

    private synchronized boolean containsExcludedMimeType(Set set) {
        for (Object item : set) {
            if (isExcludedMimeType((String) item)) {
                return true;
            }
        }
        return false;
    }

    private synchronized boolean isExcludedMimeType(String mimeType) {
        return matchesCapability(excludedMimeTypes, mimeType);
    }

    /**
     * An empty set counts as fully supported.
     */
    private synchronized boolean allPluginMimeTypesSupported(Set set) {
        for (Object item : set) {
            if (!isPluginMimeType((String) item)) {
                return false;
            }
        }
        return true;
    }

    private synchronized void clearSets() {
        excludedMimeTypes.clear();
        pluginMimeTypes.clear();
        msgTypes.clear();
    }

    public final synchronized boolean isPluginMimeType(String mimeType) {
        return matchesCapability(pluginMimeTypes, mimeType);
    }

    /**
     * A null set is allowed. Otherwise any excluded type rejects the set, and every type must be a
     * plugin type: with the defaults, {image/jpeg} passes and {image/jpeg, audio/amr} fails unless
     * audio or audio/amr is listed.
     */
    public final synchronized boolean isMimeTypeAllowed(Set set) {
        if (set == null) {
            return true;
        }
        if (containsExcludedMimeType(set)) {
            return false;
        }
        return allPluginMimeTypesSupported(set);
    }

    public final synchronized boolean isMsgTypeSupported(String msgType) {
        return msgTypes.contains(msgType);
    }

    /**
     * containsAll also treats an empty set as supported.
     */
    public final synchronized boolean allMsgTypesSupported(Set set) {
        if (set == null) {
            return true;
        }
        return msgTypes.containsAll(set);
    }

    public final synchronized boolean isTrusted() {
        return trusted;
    }

    public final synchronized String getClientId() {
        return clientId;
    }

    public final synchronized int getVersion() {
        return version;
    }

    public final synchronized boolean isLegacyAndroid() {
        if (clientId==null) {
            return false;
        }
        // Example: a clientId of android-x with version 16 is legacy, but with version 17 it is
        // not; an unset version reads as 0.
        return clientId.startsWith("android") && version <= 16;
    }

    public final synchronized boolean isAndroidOrUnknown() {
        // An unset client id counts as Android.
        return clientId==null || clientId.startsWith("android");
    }
}
