/*
 * Tablet side of the handoff, run as an AsyncTask. onPreExecute shows the progress dialog and
 * gives the activity a fresh TabletBluetoothClient. The background step connects to the chosen
 * phone, reads the session, stores the cellular secret ID and number, and starts NetService with
 * the call details. onPostExecute then removes the dialog. The client sits in an activity field,
 * and the finally block closes its socket whether the transfer worked or failed.
 */
package com.cysadex.calistoga.service.handoff;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.AsyncTask;

import com.cysadex.calistoga.frontend.PopupService;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;

import java.io.IOException;

import org.json.JSONException;

final class ReceiveHandoffTask extends AsyncTask<BluetoothDevice, String, Void> {
    private TabletHandoffActivity activity;

    ReceiveHandoffTask(TabletHandoffActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        activity.showDialog(0);
        // Made on the UI thread before doInBackground reads it; this replaces the client the
        // activity built in onCreate.
        activity.bluetoothClient = new TabletBluetoothClient();
    }

    private Void receiveHandoff(BluetoothDevice... servers) {
        try {
            // Connect to the server and get the Alrodor session details.
            activity.bluetoothClient.connect(servers[0]);
            // Bail if the task has been cancelled since the last call.
            if (isCancelled()) {
                // Returning here still runs the finally block, so the socket opened by connect is
                // closed.
                return null;
            }
            // Blocks until the phone has written the whole length-prefixed JSON session.
            HandoffData session =
                activity.bluetoothClient.receiveSession();

            // Stash the cellular secret ID.
            RegistrationStore store = new RegistrationStore(activity);
            store.setCellularSecretId(session.getSecretId());

            // Stash the cellular number.
            String number =
                PhoneNumberUtils2.getPParameter(session.getSecretId());
            store.storeCellularPhoneNumber(number);

            // Hand the session over to the network service.
            activity.startService(
                new Intent("com.alrodor.CALL_STARTED").
                setClass(activity, NetService.class).
                putExtra("com.alrodor.local_number",
                         session.getLocalNumber()).
                putExtra("com.alrodor.remote_number",
                         session.getRemoteNumber()).
                putExtra("com.alrodor.INCOMING",
                         session.isIncoming()).
                putExtra("com.alrodor.COVERED_TASK",
                         activity.getClass().getName()).
                putExtra("com.alrodor.SESSION_ID",
                         session.getSessionId()).
                putExtra("com.alrodor.CONN_CHANGE_ACTIVITY",
                         PopupService.createIntent(activity)).
                putExtra("com.alrodor.SEND_SEQ_NO",
                         session.getSendSeqNo()).
                putExtra("com.alrodor.RECV_SEQ_NO",
                         session.getRecvSeqNo())
            );
        } catch (IOException e) {
            // Failures are only logged: nothing is stored past the failing step, NetService is not
            // started, and the task still finishes so the dialog is removed.
            Logger.error("TabletHandoffActivity", "failed to receive handoff data", e);
        } catch (JSONException e) {
            Logger.error("TabletHandoffActivity", "failed to receive handoff data", e);
        } finally {
            // Tear down the socket resources.
            activity.bluetoothClient.closeSocket();
        }
        return null;
    }

    @Override
    protected final Void doInBackground(BluetoothDevice... servers) {
        // Only servers[0] is used; onItemClick passes exactly one device per task.
        return receiveHandoff(servers);
    }

    @Override
    protected final void onPostExecute(Void param) {
        // After a cancel, AsyncTask calls onCancelled instead of this method, so this removal runs
        // only for a task that reached its end.
        activity.removeDialog(0);
    }
}
