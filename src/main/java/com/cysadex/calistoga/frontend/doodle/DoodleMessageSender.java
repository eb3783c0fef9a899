/*
 * Sends one doodle shape to the peer as a type 5 message, stamped with the session's protocol
 * version and the activity's current file sequence number. The receiver adds shapes from such a
 * message only if that number passes its check.
 */
package com.cysadex.calistoga.frontend.doodle;

import com.cysadex.calistoga.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DoodleMessageSender implements DoodleSender {
    private DoodleSession session;

    DoodleMessageSender(DoodleSession session) {
        this.session = session;
    }

    /**
     * Sends the doodle to the remote party.
     * @param doodle  The doodle to send.
     */
    @Override
    public final void sendDoodle(DoodleShape doodle) {
        try {
            JSONObject outerMessage = new JSONObject();
            outerMessage.put("Version", session.protocolVersion);
            outerMessage.put("MsgType", 5);
            outerMessage.put("FileSequenceNumber", session.activity.fileSequenceNumber);
            JSONArray jsonDoodles = new JSONArray();
            jsonDoodles.put(doodle.toJsonArray());
            outerMessage.put("Doodles", jsonDoodles);
            // sendWhenReady hands delivery to the session. A JSON error is only logged, and the
            // shape is not sent.
            session.sendWhenReady(outerMessage);
        } catch (JSONException e) {
            Logger.error("DoodleActivity", "Failed to send a doodle", e);
        }
    }
}
