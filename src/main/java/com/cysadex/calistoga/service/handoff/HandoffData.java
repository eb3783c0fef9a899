package com.cysadex.calistoga.service.handoff;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of a call session handed off from the phone to a tablet over
 * Bluetooth.  toString() gives the JSON object the tablet parses.
 */
public final class HandoffData {
    private final String secretId;
    private final String localNumber;
    private final String remoteNumber;
    private final boolean incoming;
    private final String sessionId;
    private final int sendSeqNo;
    private final int recvSeqNo;

    public HandoffData(String secretId,
                       String localNumber,
                       String remoteNumber,
                       boolean incoming,
                       String sessionId,
                       int sendSeqNo,
                       int recvSeqNo) {
        this.secretId = secretId;
        this.localNumber = localNumber;
        this.remoteNumber = remoteNumber;
        this.incoming = incoming;
        this.sessionId = sessionId;
        this.sendSeqNo = sendSeqNo;
        this.recvSeqNo = recvSeqNo;
    }

    public final String getSecretId() {
        return secretId;
    }

    public final String getLocalNumber() {
        return localNumber;
    }

    public final String getRemoteNumber() {
        return remoteNumber;
    }

    public final boolean isIncoming() {
        return incoming;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final int getSendSeqNo() {
        return sendSeqNo;
    }

    public final int getRecvSeqNo() {
        return recvSeqNo;
    }

    /** The session as a JSON object, with the keys TabletBluetoothClient reads. */
    @Override
    public final String toString() {
        try {
            return new JSONObject()
                .put("secret_id", secretId)
                .put("local_number", localNumber)
                .put("remote_number", remoteNumber)
                .put("incoming", incoming)
                .put("session_id", sessionId)
                .put("send_seq_no", sendSeqNo)
                .put("recv_seq_no", recvSeqNo)
                .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
