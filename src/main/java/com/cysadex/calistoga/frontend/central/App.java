package com.cysadex.calistoga.frontend.central;

import com.cysadex.calistoga.util.Logger;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for apps parsed from JSON. Subclasses load their own fields and fill their own row slots.
 */
public abstract class App implements Serializable {

    /**
     * The order here fixes the row indices used by toValues and by fillRow in subclasses.
     * Reordering shifts every reader of those indices.
     */
    public static final String[] columnNames =
            new String[]{"_id", "type", "owner",
                    "name", "status", "description",
                    "iconUrl", "screenShotUrls", "thumbnailUrls",
                    "authMsg", "confMsg", "url",
                    "inclNumbers", "inclLocation",
                    "packageName"};

    public long id;

    public String type;

    public String owner;

    public String name;

    public String status;

    public String description;

    public String iconUrl;

    private String screenshotUrls;

    private String thumbnailUrls;

    /**
     * Parses the string representation of an App type and returns its int
     * representation.
     * @param type The string representation.
     * @return The int representation.
     */
    static int parseType(String type) {
        // The codes do not follow the order of the checks. Any unknown type, including null,
        // reaches the throw instead of getting a default.
        if ("sharedSession".equals(type)) {
            return 1;
        } else if ("localPost".equals(type)) {
            return 5;
        } else if ("urlPush".equals(type)) {
            return 2;
        } else if ("urlPushResponse".equals(type)) {
            return 3;
        } else if ("viralUrlPush".equals(type)) {
            return 4;
        }
        throw new IndexOutOfBoundsException("Unknown app type: " +
                type);
    }

    public static App fromJson(JSONObject json) throws
            UnsupportedAppTypeException, JSONException {
        // A missing "type" throws JSONException before any subclass is chosen.
        String type = json.getString("type");
        App app = null;
        if ("sharedSession".equals(type)) {
            app = new SingleUrlApp();
        } else if (type.startsWith("android")) {
            app = new NativeApp();
        } else {
            throw new UnsupportedAppTypeException(type);
        }
        // The raw type string is kept, so a NativeApp keeps its full "android..." value.
        app.type = json.getString("type");
        app.id = json.getLong("id");
        app.owner = json.getString("owner");
        app.name = json.getString("name");
        app.status = json.getString("status");
        app.description = json.getString("desc");

        // Fix horrible Windows formatting
        app.description = app.description.replace("\r\n", "\n");
        // Every key read with getString is required; a missing one aborts the parse.
        app.iconUrl = json.getString("icon_url");

        // Screenshots default to an empty array; thumbnails fall back to
        // the screenshots.
        JSONArray screenshotsArray = json.optJSONArray("screenshot_urls");
        // Kept as JSON text and parsed again by getScreenshotUrls.
        if (screenshotsArray != null) {
            app.screenshotUrls = screenshotsArray.toString();
        } else {
            app.screenshotUrls = "[]";
        }

        JSONArray thumbnailsArray = json.optJSONArray("thumbnail_urls");
        app.thumbnailUrls = thumbnailsArray != null
                ? thumbnailsArray.toString() : app.screenshotUrls;

        // Let the subclass load the fields specific to it
        app.loadFromJson(json);
        return app;
    }

    /**
     * Never throws: any parse failure is logged and gives an empty array.
     */
    private static String[] parseStringArray(String str) {
        String[] result;
        try {
            JSONArray json = new JSONArray(str);
            result = new String[json.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = json.getString(i);
            }
        } catch (Exception e) {
            Logger.error("App", "Bad JSON array " + str, e);
            result = new String[0];
        }

        return result;
    }

    /**
     * Add additional fields from JSON that are specific to this App type
     */
    protected abstract void loadFromJson(JSONObject json) throws
            JSONException;

    /**
     * Fill a row with the fields that are common across all subclasses
     * eg for database use.
     */
    public final Object[] toValues() {
        // Sized to every column. Slots 9 to 13 stay null unless a subclass fills them; NativeApp
        // sets only 14.
        Object[] row = new Object[columnNames.length];
        row[0] = id;
        row[1] = type;
        row[2] = owner;
        row[3] = name;
        row[4] = status;
        row[5] = description;
        row[6] = iconUrl;
        row[7] = screenshotUrls;
        row[8] = thumbnailUrls;

        // Add subclass fields
        fillRow(row);
        return row;
    }

    protected abstract void fillRow(Object[] row);

    /**
     * Attempts to uninstall the application.
     * @param origin The calling context.
     * @return The result of the uninstallation attempt.
     */
    public abstract InstallResult uninstall(CentralContext origin);

    /**
     * Attempts to open the market for the application (so the user can install
     * it).
     * @param origin The calling context.
     * @return The result of the market opening attempt.
     */
    protected abstract InstallResult openMarket(CentralContext origin);

    /**
     * Gets the url's of the app's screenshots.
     * @return The URLs.
     */
    public final String[] getScreenshotUrls() {
      // Parsed on every call, so each call returns a new array.
      return parseStringArray(screenshotUrls);
    }

    /**
     * Returns whether this app is currently installed on the handset.
     * @return True if this app is currently installed; false if this app is
     * not currently installed.
     */
    public abstract boolean isInstalled(CentralContext origin);

    public final String[] getThumbnailUrls() {
      return parseStringArray(thumbnailUrls);
    }

    @Override
    public String toString() {
        return "App [id=" + id + ", type=" + type + ", owner=" + owner
              + ", name=" + name + ", status=" + status + ", description="
              + description + ", iconUrl=" + iconUrl + ", screenshotUrls="
              + screenshotUrls + "thumbnailUrls=" + thumbnailUrls + "]";
    }

}
