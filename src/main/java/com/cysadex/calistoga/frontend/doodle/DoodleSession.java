package com.cysadex.calistoga.frontend.doodle;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cysadex.calistoga.util.Base64;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.MsgIntentUtils;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the doodle exchange with the other device. Outgoing messages are encoded by DoodleProtocol
 * and sent as intents to the messaging service, tagged with the launch correlator. Incoming ones
 * reach the registered DoodleMessageReceiver.
 */
final class DoodleSession extends BaseDoodleController
{
    private static final String logTag = "DoodleActivity";

    final DoodleActivity activity;
    /**
     * While this is 1, DoodleProtocol encodes outgoing messages as JSON arrays.
     */
    int protocolVersion = 1;

    // Keeps track of whether HAVE_DOODLES was sent during this session
    // since it's quite complicated to otherwise determine
    boolean haveDoodlesSent = false;

    // Receives doodle messages from the other device
    private BroadcastReceiver receiver;

    // Flag to tell whether the session with the other device is established
    boolean sessionReady;

    // Messages waiting to be sent until the session is established
    List pendingMessages = new ArrayList();

    DoodleSession(DoodleActivity activity)
    {
        super(activity);
        this.activity = activity;
    }

    /**
     * Sends all the messages queued while the session wasn't established.
     */
    void flushPendingMessages()
    {
        // Sends in queue order. sendMessage never requeues, so this works regardless of
        // sessionReady.
        for (Iterator i = pendingMessages.iterator(); i.hasNext();)
        {
            sendMessage((JSONObject) i.next());
        }
        pendingMessages.clear();
    }

    /**
     * Sends the message now if the session is established, else queues it.
     */
    void sendWhenReady(JSONObject message)
    {
        // The queue grows without limit until flushPendingMessages runs.
        if (sessionReady)
        {
            sendMessage(message);
        }
        else
        {
            pendingMessages.add(message);
        }
    }

    /**
     * Converts the message to a string and asks the messaging service to send
     * it to the other device.
     * 
     * @param message
     *            The message to be sent
     */
    void sendMessage(JSONObject message)
    {
        String messageString = DoodleProtocol.toMessageString(message);

        // A message that cannot be encoded is logged and dropped, not retried.
        if (null == messageString)
        {
            Logger.warning(logTag,
                "Attempt to send invalid message");
        }
        else
        {
            final Intent intent = new Intent("com.alrodor.SEND_MSG").setPackage(activity.getPackageName());
            intent.putExtra("type", "doodle");
            intent.putExtra("action", "send_to_app");
            intent.putExtra("doodle_message", messageString);
            // The correlator attached to a sending / received message needs to
            // match the correlator which started the session
            intent.putExtra("correlator",
                activity.pendingFileName);

            Logger.verbose(logTag,
                "Sending message to other device...");

            activity.startService(intent);
        }
    }

    @Override
    public final void registerReceiver()
    {
        // Set up listener to send new doodles
        activity.doodleView
            .setOnNewDoodleListener(new DoodleMessageSender(this));

        // Not ready until the session with the other device is
        // established again
        sessionReady = false;

        // Ready to receive doodle messages
        this.receiver = new DoodleMessageReceiver(this);
        IntentFilter filter = MsgIntentUtils
            .createMsgIntentFilter("doodle");
        MsgIntentUtils.addMimeType(filter,
            "stopdoodle");
        // The receiver is kept in a field so unregisterReceiver and handleLaunchIntent can tell
        // whether one is registered.
        activity.registerReceiver(this.receiver, filter);

        Logger.verbose(logTag, "Registering receiver");
    }

    @Override
    public final void sendImage(Bitmap image)
    {
        // Runs at most twice: if compression fails, image becomes null and the second pass sends
        // "None".
        for (;;)
        {
            boolean compressed = false;

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (null == image)
            {
                // We have no bitmap at all to send
                try
                {
                    JSONObject data = new JSONObject();
                    data.put("Version", protocolVersion);
                    data.put("MsgType", 4);
                    data.put("FileSequenceNumber", activity.fileSequenceNumber);
                    data.put("Bitmap", "None");
                    sendMessage(data);
                }
                catch (JSONException e)
                {
                    throw new RuntimeException(e);
                }

                return;
            }
            else if (image.compress(Bitmap.CompressFormat.JPEG, 50, stream))
            {
                compressed = true;
            }
            else
            {
                // Send that there is no image instead
                image = null;
                Logger.error(logTag,
                    "Failed to compress doodle image bitmap");
            }

            if (compressed)
            {
                try
                {
                    if (protocolVersion > 1)
                    {
                        // Later protocol versions announce the image with a
                        // pending message before sending the real thing
                        JSONObject data = new JSONObject();
                        data.put("Version", protocolVersion);
                        data.put("MsgType", 4);
                        data.put("FileSequenceNumber", activity.fileSequenceNumber);
                        data.put("Bitmap", "Pending");

                        sendMessage(data);

                        // The announcement uses the current number and the image goes out with the
                        // advanced one.
                        activity.advanceSequenceNumber();
                    }

                    JSONObject data = new JSONObject();
                    data.put("Version", protocolVersion);
                    data.put("MsgType", 4);
                    data.put("FileSequenceNumber", activity.fileSequenceNumber);
                    // The JPEG bytes travel as Base64 text inside the JSON.
                    String buffer = Base64.encode(stream.toByteArray());
                    data.put("Bitmap", buffer);

                    Logger.verbose(logTag,
                        "Sending doodle image: encodedSize=" + buffer.length());

                    sendMessage(data);
                }
                catch (JSONException e)
                {
                    throw new RuntimeException(e);
                }

                break;
            }
        }

    }

    // this method will parse the launch intent and take proper action how
    // doodle messaging with other device should be dealt with
    @Override
    public final void handleLaunchIntent()
    {
        Intent doodleIntent = activity.getIntent();

        if (doodleIntent != null)
        {
            // Used to retrieve all messages intended for this very correlator
            // later
            activity.pendingFileName = doodleIntent
                .getStringExtra("correlator");

            String action = doodleIntent.getAction();

            // ACTION_EDIT and com.alrodor.ACTIVITY are local launches; com.alrodor.MSG means the
            // other device started the session. The correlator was stored first because every
            // message sent from here on carries it.
            if (Intent.ACTION_EDIT.equals(action)
                || "com.alrodor.ACTIVITY".equals(action))
            {
                // Launching Doodle on *my* device
                Logger.info(logTag,
                    "Intent launched locally: action=" + action);

                activity.setSequenceParity(doodleIntent);
                activity.applyDefaultColor();

                // Ask the other device to start doodling
                Intent sendMsg = new Intent("com.alrodor.SEND_MSG").setPackage(activity.getPackageName());
                sendMsg.putExtra("type",
                    "startdoodle");
                sendMsg.putExtra("action",
                    "start_app");
                // Message has to contain information about the correlator
                // which started the messaging session
                sendMsg.putExtra("correlator",
                    activity.pendingFileName);
                // The start request carries no doodle_message, so it does not pass through
                // DoodleProtocol.
                activity.startService(sendMsg);

                if ("com.alrodor.ACTIVITY".equals(action))
                {
                    Logger.verbose(logTag,
                        "Sending MESSAGE_STARTED_WANT_DOODLES");

                    // Sent through sendMessage directly rather than the pending queue, regardless
                    // of sessionReady.
                    try
                    {
                        JSONObject data = new JSONObject();
                        data.put("Version", protocolVersion);
                        data.put("MsgType", 1);
                        // Sent with the current protocolVersion while asking for version 2.
                        data.put("RequestedVersion", 2);

                        // send a new message to OTHER DEVICE
                        sendMessage(data);
                    }
                    catch (JSONException e)
                    {
                        Logger.error(logTag,
                            "Failed to send WANT_DOODLES", e);
                    }
                }
                else
                {// Intent.ACTION_EDIT brings this code - to send MESSAGE TO
                    // OTHER DEVICE

                    /**
                     * Save the outgoing doodle to history
                     */
                    saveToHistory();

                    Logger.verbose(logTag,
                        "Sending MESSAGE_STARTED_HAVE_DOODLES");

                    try
                    {
                        JSONObject data = new JSONObject();
                        data.put("Version", protocolVersion);
                        data.put("MsgType", 2);
                        data.put("RequestedVersion", 2);

                        // send a new message to OTHER DEVICE
                        sendMessage(data);
                        // Remember that we have sent HAVE_DOODLES so that we
                        // don't later send HAVE_DOODLES when we really mean
                        // HAVE_DOODLES_RESPONSE
                        this.haveDoodlesSent = true;
                    }
                    catch (JSONException e)
                    {
                        Logger.error(logTag,
                            "Failed to send HAVE_DOODLES", e);
                    }

                    Uri imageContentUri = doodleIntent.getData();
                    boolean deleteFileWhenDone = doodleIntent
                        .getBooleanExtra("delete_file", false);
                    // The image loads after HAVE_DOODLES is sent; delete_file defaults to false.
                    activity.loadImage(imageContentUri, deleteFileWhenDone);
                }
            }
            else if ("com.alrodor.MSG".equals(action))
            {
                // Launching Doodle on *other* device as a result of receiving
                // message from OTHER device

                // Mark the doodle session as established
                sessionReady = true;

                // The other device started the session, so it counts as established at once.
                Logger.info(logTag, 
                    "Intent launched remotely");

                activity.setSequenceParity(doodleIntent);
                activity.applyDefaultColor();

                activity.startService(new Intent("com.alrodor.ALERT").setPackage(activity.getPackageName()));

                if (null == this.receiver)
                {
                    // No receiver is registered, so answer the other device
                    // here
                    Logger.verbose(logTag,
                        "Sending MESSAGE_STARTED_HAVE_DOODLES_RESPONSE");

                    try
                    {
                        JSONObject data = new JSONObject();
                        data.put("Version", protocolVersion);
                        data.put("MsgType", 3);
                        data.put("FileSequenceNumber", activity.fileSequenceNumber);
                        data.put("RequestedVersion", 2);
                        sendMessage(data);
                    }
                    catch (JSONException e)
                    {
                        Logger.error(logTag,
                            "Failed to send HAVE_DOODLES_RESPONSE", e);
                    }
                }
            }
            else
            {
                Logger.error(logTag, "Unexpected intent: action="
                    + action);
            }
        }
    }

    @Override
    public final void unregisterReceiver()
    {
        // Clearing the field makes a second call harmless.
        if (null != this.receiver)
        {
            activity.unregisterReceiver(receiver);
            // Set to null so that later we can find out whether we are
            // responsible for this message or not
            receiver = null;
        }
    }

    /**
     * This method prepares and invokes sending of "stop doodle" message type
     * to the other device.
     */
    @Override
    public final void sendStopMessage()
    {
        // Goes straight to the service, ignoring sessionReady and the pending queue.
        Intent intent = new Intent("com.alrodor.SEND_MSG").setPackage(activity.getPackageName());
        intent.putExtra("type", "stopdoodle");
        intent.putExtra("action", "send_to_app");
        // send CORRELATOR with intent so that other device in
        // Doodle messaging session can verify if the message is
        // intended for it (is coming from the same session)
        intent.putExtra("correlator", activity.pendingFileName);

        Logger.verbose(logTag,
            "Sending stop message to other device...");

        activity.startService(intent);
    }

    /**
     * Sends the current image followed by a DOODLE_RESPONSE message holding
     * all the doodles at once.
     */
    @Override
    public final void sendAllDoodles()
    {
        // Send image with the message
        sendImage(activity.doodleView.getBitmap());

        // sendImage may advance the file sequence number, so this message reads it afterwards.
        // Shapes go out in the view's ascending order.
        try
        {
            JSONObject data = new JSONObject();
            data.put("Version", protocolVersion);
            data.put("MsgType", 5);
            data.put("FileSequenceNumber", activity.fileSequenceNumber);
            JSONArray doodles = new JSONArray();
            for (Iterator i = activity.doodleView.getShapes().iterator(); i
                .hasNext();)
            {
                DoodleShape shape = (DoodleShape) i.next();
                doodles.put(shape.toJsonArray());
            }
            data.put("Doodles", doodles);

            sendMessage(data);
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "Failed in send-all", e);
        }
    }

    @Override
    public final void saveToHistory()
    {
        // Don't bother writing an entry to history unless we actually have
        // something to save!
        if ((!activity.doodleView.hasShapes())
            && (activity.doodleView.getBitmap() == null))
        {
            Logger.verbose(logTag,
                "Nothing worth saving to history");
            return;
        }

        Logger.verbose(logTag, "Saving history log");
        try
        {
            // Any failure while writing the entry is logged and the entry is skipped.
            HistoryLogger logger = new HistoryLogger(activity);
            logger.setAppName(activity.getString(R.string.doodle_doodle));
            logger.setPackageName(activity.getPackageName());
            logger.setComponentName(activity.getComponentName());
            Bitmap bm = activity.captureDrawing();
            if (bm != null)
            {
                File file = activity.saveBitmap(bm, true);
                if (file != null)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
                    Bitmap icon = DoodleActivity.createThumbnail(bm);
                    // Released only after the icon is scaled from it; the file failure branch
                    // below releases it too.
                    activity.releaseDrawing(bm);
                    logger.setIcon(icon);
                    logger
                        .setLongDesc(activity
                            .getString(R.string.doodle_doodle_history_long_desc));
                    logger.setIntent(intent);
                    logger.setDirection(3);
                    logger.setFlagged(true);
                    logger.writeEntry(true);
                }
                else
                {
                    Logger.error(logTag,
                        "Couldn't log to history because of file write failure");
                    activity.releaseDrawing(bm);
                }
            }
            else
            {
                Logger.error(logTag,
                    "Couldn't log to history because failed to generate image");
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "logToHistory", e);
        }
    }

}
