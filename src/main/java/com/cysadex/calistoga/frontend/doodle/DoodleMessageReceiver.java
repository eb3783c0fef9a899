/*
 * Broadcast receiver for the doodle session's protocol messages. A broadcast of type doodle
 * carries a JSON message whose MsgType picks the handling, and a stopdoodle broadcast closes the
 * activity. It reads and updates state shared with DoodleSession and its activity: sessionReady,
 * protocolVersion, haveDoodlesSent and the file sequence number. The handshake uses WANT_DOODLES
 * (1), HAVE_DOODLES (2) and HAVE_DOODLES_RESPONSE (3), which carries a sequence number. NEW (4)
 * replaces the picture and DOODLES (5) adds shapes. Broadcasts arriving while the activity is
 * finishing are dropped.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysadex.calistoga.util.Base64;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DoodleMessageReceiver extends BroadcastReceiver {
    private DoodleSession session;

    DoodleMessageReceiver(DoodleSession session) {
        this.session = session;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.debug("DoodleActivity", "Received broadcast: " + intent);
        if (session.activity.isFinishing()) {
            Logger.verbose("DoodleActivity", "Activity is finishing");
            return;
        }

        String type = intent.getStringExtra("type");
        if ("doodle".equals(type)) {
            // A message from the other device means the session is established.
            session.sessionReady = true;

            // flushPendingMessages runs before the switch below, so it comes ahead of any reply
            // sent while handling this message.
            session.flushPendingMessages();
            try {
                // A JSONException from parsing or from a missing field aborts handling of this
                // message and is only logged below, while sessionReady stays set.
                JSONObject jsonDoodle = DoodleProtocol.toJsonObject(intent.getStringExtra("doodle_message"));
                if (jsonDoodle.has("RequestedVersion")) {
                    // The version is capped at 2, so a peer requesting 3 gives 2 and one
                    // requesting 1 gives 1. It is updated before the switch, for every message
                    // type.
                    session.protocolVersion = Math.min(jsonDoodle.getInt("RequestedVersion"),
                                                  2);
                }
                int messageType = jsonDoodle.getInt("MsgType");

                switch (messageType) {
                case 1:
                    Logger.verbose("DoodleActivity", "Received MESSAGE_STARTED_WANT_DOODLES");
                    // Only a peer that sent RequestedVersion gets a type 6 version reply. Either
                    // way, all current doodles are then sent.
                    if (jsonDoodle.has("RequestedVersion")) {
                        Logger.verbose("DoodleActivity", "Responding to WANT_DOODLES with version");
                        JSONObject outerMessage = new JSONObject();
                        outerMessage.put("Version", session.protocolVersion);
                        outerMessage.put("MsgType", 6);
                        outerMessage.put("RequestedVersion", 2);
                        session.sendMessage(outerMessage);
                    }
                    session.sendAllDoodles();
                    break;
                case 2:
                    Logger.verbose("DoodleActivity", "Received MESSAGE_STARTED_HAVE_DOODLES");
                    // Answers with type 3 carrying this side's file sequence number so the peer
                    // can align its own.
                    JSONObject message = new JSONObject();
                    message.put("Version", session.protocolVersion);
                    message.put("MsgType", 3);
                    message.put("RequestedVersion", 2);
                    message.put("FileSequenceNumber", session.activity.fileSequenceNumber);
                    session.sendMessage(message);
                    break;
                case 3:
                    Logger.verbose("DoodleActivity", "Received MESSAGE_STARTED_HAVE_DOODLES_RESPONSE");
                    // Both sides keep the larger number, so local 4 and received 7 give 7. A lower
                    // received value never moves it back.
                    session.activity.fileSequenceNumber = Math.max(session.activity.fileSequenceNumber,
                                                           jsonDoodle.getInt("FileSequenceNumber"));
                    // Acted on only if this side sent HAVE_DOODLES itself. Otherwise the response
                    // serves only to update the sequence number above.
                    if (session.haveDoodlesSent) {
                        session.setWaitingForResponse(false);
                        // A peer still on version 1 that also sent RequestedVersion is told this
                        // side's version with a type 6 message.
                        if (jsonDoodle.getInt("Version") == 1 &&
                            jsonDoodle.has("RequestedVersion")) {
                            Logger.verbose("DoodleActivity", "Sending version number in response to HAVE_DOODLES_RESPONSE");
                            JSONObject outerMessage = new JSONObject();
                            outerMessage.put("Version", session.protocolVersion);
                            outerMessage.put("MsgType", 6);
                            outerMessage.put("RequestedVersion", 2);
                            session.sendMessage(outerMessage);
                        }
                        // The sequence number is advanced before sendAllDoodles, so any message
                        // built from fileSequenceNumber during that call carries the new value.
                        session.activity.advanceSequenceNumber();
                        session.sendAllDoodles();
                    }
                    break;
                case 4:
                    Logger.verbose("DoodleActivity", "Received MESSAGE_NEW");
                    // A NEW message takes effect only if its sequence number passes the expected
                    // check. Then the current picture goes to history and the view is emptied,
                    // whatever the Bitmap field holds.
                    if (session.activity.checkExpectedSequenceNumber(jsonDoodle.getInt("FileSequenceNumber"))) {
                        session.saveToHistory();
                        session.activity.doodleView.setImageBitmap(null);
                        session.activity.doodleView.clear();

                        String imageData = jsonDoodle.getString("Bitmap");
                        // The Bitmap field is either Pending (show dialog 7), None (leave the view
                        // blank) or Base64 image data.
                        if ("Pending".equals(imageData)) {
                            // The image has not arrived yet, so show the pending dialog.
                            Logger.verbose("DoodleActivity", "Message is pending");
                            session.activity.showDialog(7);
                        } else  if (!"None".equals(imageData)) {
                            // There is image data. Decode it and if successful, form the complete doodle.
                            Logger.verbose("DoodleActivity", "Message is here");
                            // The pending dialog shown for an earlier Pending message is closed
                            // once the data arrives.
                            if (session.activity.imagePendingDialog != null) {
                                session.activity.imagePendingDialog.cancel(); // hide the dialog
                            }

                            try {
                                byte[] imageArray = Base64.decode(imageData);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
                                session.activity.imageScaler.setRotationEnabled(false);
                                session.activity.scaleBitmap(bitmap);
                            } catch(IOException e) {
                                // A Base64 decode failure is only logged, and the view stays
                                // cleared.
                                Logger.error("DoodleActivity", "Error decoding image: exception=" + e.toString());
                            }
                        }
                    }
                    break;
                case 5:
                    Logger.verbose("DoodleActivity", "Received MESSAGE_DOODLES");
                    // Shapes are added only when the sequence number passes
                    // checkReceivedSequenceNumber. Each inner array of Doodles becomes one
                    // DoodleShape.
                    if (session.activity.checkReceivedSequenceNumber(jsonDoodle.getInt("FileSequenceNumber"))) {
                        JSONArray jsonDoodles = jsonDoodle.getJSONArray("Doodles");
                        for (int i = 0; i < jsonDoodles.length(); i++) {
                            JSONArray doodleArray = jsonDoodles.getJSONArray(i);
                            session.activity.doodleView.addShape(new DoodleShape(doodleArray));
                        }
                    }
                    break;
                case 6:
                    // Nothing more to do here, because any RequestedVersion the message carries
                    // was already applied above.
                    Logger.verbose("DoodleActivity", "Received MESSAGE_PROTOCOL_VERSION");
                    break;
                default:
                    Logger.warning("DoodleActivity", "Unrecognised message type: type=" + messageType);
                }
            } catch (JSONException e) {
                Logger.error("DoodleActivity", "Received invalid jsonDoodle: exception=", e);
            }
        } else if ("stopdoodle".equals(type)) {
            session.activity.finish();
        }
    }
}
