package com.cysadex.calistoga.frontend.doodle;

import com.cysadex.calistoga.util.Logger;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Contains the logic (and necessary mechanisms) for converting between the JSON
 * object being used to represent a doodle message and the string used to
 * transmit it.
 * 
 * Version 1 messages are sent as JSON arrays whose second value is the integer
 * message type; the field names for each message type are given by the lists
 * below. Messages of later versions are sent as JSON objects.
 */
public final class DoodleProtocol
{
    // Field names of the version 1 messages, one list per message type
    private static final String[] keysV1 = new String[]
    {
        "Version",
        "MsgType",
        "RequestedVersion"
    };
    /**
     * The V numbers name message types 1 to 5, not protocol versions. A field's list position is
     * its array position, so type 3 travels as [Version, MsgType, FileSequenceNumber,
     * RequestedVersion].
     */
    private static final String[] keysV2 = new String[]
    {
        "Version",
        "MsgType",
        "RequestedVersion"
    };
    private static final String[] keysV3 = new String[]
    {
        "Version",
        "MsgType",
        "FileSequenceNumber",
        "RequestedVersion"
    };
    private static final String[] keysV4 = new String[]
    {
        "Version",
        "MsgType",
        "FileSequenceNumber",
        "Bitmap"
    };
    private static final String[] keysV5 = new String[]
    {
        "Version",
        "MsgType",
        "FileSequenceNumber",
        "Doodles"
    };

    private static final String logTag = "DoodleProtocol";

    // These lists are initialised lazily and cached.
    // This is simple and we don't need to worry about flushing/clearing them
    // because they get the same constant values
    private static JSONArray fieldsV1;
    private static JSONArray fieldsV2;
    private static JSONArray fieldsV3;
    private static JSONArray fieldsV4;
    private static JSONArray fieldsV5;

    /**
     * @return The message as a string, or null if it couldn't be converted.
     */
    static String toMessageString(JSONObject object)
    {
        String msgString = null;

        Logger.verbose(logTag, "Translating json to message string");

        try
        {
            // A missing Version or MsgType throws and the method returns null. An unknown MsgType
            // from getTypeFields has the same result.
            if (object.getInt("Version") > 1)
            {
                // Messages of version >1 are sending a pure JSONObject, so
                // it is sent as it is
                msgString = object.toString();
                Logger.verbose(logTag,
                    "JSON message is: " + truncateForLog(msgString));
            }
            else
            {
                // V1 messages were properly serialised JSON arrays so we
                // need to fail over to old logic
                JSONArray array = object.toJSONArray(getTypeFields(object
                    .getInt("MsgType")));
                if (null != array)
                {
                    msgString = array.toString();
                    Logger.verbose(logTag,
                        "JSON message is: " + truncateForLog(msgString));
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "Failed converting message to string", e);
        }

        return msgString;
    }

    /**
     * Synchronized so the five lists are built once together. They are shared, so callers must not
     * modify them. Unknown types throw, which makes both conversions return null.
     */
    private static synchronized JSONArray getTypeFields(int msgType)
        throws JSONException
    {
        if (null == fieldsV1)
        {
            Logger.verbose(logTag, "Initializing Doodle protocol translation");
            // Pre-compile field arrays for V1 message types as JSONArrays
            fieldsV1 = new JSONArray(Arrays.asList(keysV1));
            fieldsV2 = new JSONArray(Arrays.asList(keysV2));
            fieldsV3 = new JSONArray(Arrays.asList(keysV3));
            fieldsV4 = new JSONArray(Arrays.asList(keysV4));
            fieldsV5 = new JSONArray(Arrays.asList(keysV5));
        }

        JSONArray fields;

        switch (msgType)
        {
        case 1: // STARTED_WANT_DOODLES
            fields = fieldsV1;
            break;
        case 2: // STARTED_HAVE_DOODLES
            fields = fieldsV2;
            break;
        case 3: // STARTED_HAVE_DOODLES_RESPONSE
            fields = fieldsV3;
            break;
        case 4: // DOODLE_IMAGE_RESPONSE
            fields = fieldsV4;
            break;
        case 5: // DOODLE_RESPONSE
            fields = fieldsV5;
            break;
        default:
            throw new JSONException("Unknown message type for this version");
        }

        return fields;
    }

    /**
     * @return A JSONObject in fully parsed for of the message or null if the
     *         message couldn't be parsed.
     */
    static JSONObject toJsonObject(String messageString)
    {

        JSONObject jsonObject = null;

        Logger.verbose(logTag, "Translating received message to json:" + 
            truncateForLog(messageString));

        try
        {
            // 1) Non-destructively get the first character (whitespace being
            // skipped)
            // 2) step back
            // 3) characters tell us which JSON object we're processing
            JSONTokener tokener = new JSONTokener(messageString);

            char firstChar = tokener.nextClean();
            tokener.back();

            if (firstChar == '[')
            {
                Logger.verbose(logTag, "Received version 1 message");

                // Example: [1,3,7,2] becomes Version 1, MsgType 3, FileSequenceNumber 7,
                // RequestedVersion 2, using the type 3 field list.
                JSONArray array = new JSONArray(tokener);
                // Skip to the message type index and
                // we can now use that to get fields
                int doodleType = array.getInt(1);
                jsonObject = array.toJSONObject(getTypeFields(doodleType));
            }
            else if (firstChar == '{')
            {
                Logger.verbose(logTag, "Received version > 1 message");

                jsonObject = new JSONObject(tokener);
            }
            else
            {
                // No idea what we received
                Logger.warning(logTag, "Received unparsable message");
            }
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "Failed converting string to message", e);
        }

        return jsonObject;
    }
    
    /**
     * Caps log text at the first 200 characters.
     */
    private static String truncateForLog(String message) {
        if (message.length() > 200) {
            message = message.substring(0, 200);
        }
        return message;
    }
}
