/*
 * Runs the client side of a call. On creation it builds the shared ServiceContext, starts network
 * tracking, registration if still needed and the handler hub, and sets up a background handler
 * thread for intents. A CALL_STARTED request builds the call URL from the local and remote
 * numbers, then starts the polling thread that receives data from the remote and, if enabled, a
 * handoff thread. Other actions cancel sends or receives, play an alert, abort polling, forward
 * SMS requests to an activity or start an authorised file send. Intents with no matching action
 * reach the handler thread only while a polling thread exists.
 */
package com.cysadex.calistoga.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.cysadex.calistoga.handler.AlertPlayer;
import com.cysadex.calistoga.handler.ChunkedFileHandler;
import com.cysadex.calistoga.service.base.BaseService;
import com.cysadex.calistoga.service.c2dm.C2DMService;
import com.cysadex.calistoga.service.handoff.PhoneHandoffThread;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.Logger;

public class NetService extends BaseService {
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("NetService", "service created");
        // Create this first; it holds the objects shared by the service.
        app = new ServiceContext(this);

        app.getNetworkTracker().start();

        // Read local number from the registration store
        RegistrationStore registration = app.getRegistrationStore();
        String number = null;
        // The local number is known only once cellular registration has succeeded. While
        // registration has neither succeeded nor timed out it is started here and localNumber
        // stays null, so CALL_STARTED then needs the number in its intent.
        if (registration.isCellularRegistered()) {
            number = registration.getCellularPhoneNumber();
        } else if (!registration.isCellularTimedOut()) {
            // Not registered yet, so start registering.
            app.getRegistrar().register();
        }
        localNumber = number;

        // Records the registered number, possibly null, as the local party at creation.
        ContactDetails.setLocalParty(this, localNumber);

        app.getHandlerHub().start();

        // Create a handler to handle new intents in its own thread.
        HandlerThread handlerThread = new HandlerThread("NetService");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new IntentHandler(this, looper);
        app.getKeepAlivePinger().setHandler(handler);

        // Register for push notifications.
        startService(new Intent(this, C2DMService.class).setAction("com.alrodor.c2dm.REGISTER"));
    }

    /**
     * Handle a new intent by storing it against the correlator of the
     * current call.
     */
    public final void handleNewIntent(Intent intent) {
        // Safety net - discard anything that can't be handled.
        if (intent == null || pollingThread == null) return;

        Logger.info("NetService", "New intent " + intent);
        // The correlator comes from the live polling thread, which is why the null check above
        // drops intents arriving while no call is running.
        String correlator = pollingThread.getCorrelator();
        app.getStorage().dispatch(correlator, intent);
    }

    @Override
    public void onDestroy() {
        Logger.info("NetService", "service destroyed");
        if (pollingThread != null) {
            pollingThread.kill();
            // Nulling the fields after stopping lets later checks treat the service as having no
            // call.
            pollingThread = null;
        }

        if (handoffThread != null) {
            handoffThread.close();
            handoffThread = null;
        }

        app.getKeepAlivePinger().stop();
        app.getNetworkTracker().stop();
        app.getScheduler().shutdown();
        // If a file send was still waiting for the remote's reply, this unregisters its receiver.
        app.getAuthSendFile().cancel();
        app.getDialogs().dismissAll();

        // Stop the handler thread's looper.
        looper.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int seq) {
        Logger.verbose("NetService", "onStartCommand " + intent);
        if (intent != null) {
            String action = intent.getAction();

            if ("com.alrodor.CALL_STARTED".equals(action)) {
                // Get the local number from the intent, falling back to the
                // registered number.
                String local = intent.getStringExtra("com.alrodor.local_number");
                // A local number in the intent takes precedence over the registered one, and an
                // empty string is treated like a missing one.
                if (local == null) local = localNumber;
                if (local == null || local.length() == 0) {
                    // Without our own number we cannot enter a call.
                    Logger.warning("NetService", "own number not known");
                    // With the start id, the service stops only if no newer start request has
                    // arrived.
                    stopSelf(seq);

                } else {
                    // Kill the polling thread if already started.
                    if (pollingThread != null) {
                        Logger.warning("NetService", "still have old polling thread");
                        // The field is replaced further down, only after the remote number and the
                        // call URL pass their checks.
                        pollingThread.kill();
                    }

                    String remoteNumber = intent.getStringExtra("com.alrodor.remote_number");
                    if ((remoteNumber == null) || (remoteNumber.length() == 0)) {
                        Logger.warning("NetService", "remote number not known");
                        stopSelf(seq);
                    } else {
                        // Record the local and remote numbers in use and the
                        // activity to start on a connection change.
                        ContactDetails.setLocalParty(app, local);
                        String covered =
                            intent.getStringExtra(
                                "com.alrodor.COVERED_TASK");
                        if (covered != null) {
                            app.getOverlayManager().setCoveredTask(covered);
                        }
                        // IS_SERVICE defaults to true when the extra is absent.
                        app.getOverlayManager().setConnectionIntent(
                            (Intent)intent.getParcelableExtra(
                                "com.alrodor.CONN_CHANGE_ACTIVITY"),
                            intent.getBooleanExtra(
                                "com.alrodor.IS_SERVICE", true));

                        // INCOMING and WITHOUT default to false, and the session id is null when
                        // absent.
                        CallUrl call = new CallUrl(app, local, remoteNumber,
                            intent.getBooleanExtra("com.alrodor.INCOMING", false),
                            intent.getBooleanExtra("com.alrodor.WITHOUT", false),
                            intent.getStringExtra("com.alrodor.SESSION_ID"));

                        // The remote party is taken from the CallUrl rather than from the raw
                        // extra.
                        ContactDetails.setRemoteParty(app, call.getRemoteNumber());

                        if (call.isValid()) {
                            // Push our priority up
                            Logger.verbose("NetService", "start service in foreground");
                            // Running in the foreground with notification id 1 makes the system
                            // much less likely to kill the service during the call.
                            startForeground(1, app.getRegistry().buildStartedNotification());

                            // Resume from the given sequence numbers, if any.
                            int sendSeqNo = intent.getIntExtra(
                                "com.alrodor.SEND_SEQ_NO", -1);
                            // The receive sequence is set only when a send sequence is given, and
                            // defaults to 1 if RECV_SEQ_NO is absent. For example, SEND_SEQ_NO 7
                            // with RECV_SEQ_NO 3 resumes sending at 7 and polling for file 3.
                            if (sendSeqNo != -1) {
                                app.getSendingLayer().setSequence(sendSeqNo);
                                app.getHttpLayer().setSequenceNumber(
                                    intent.getIntExtra(
                                        "com.alrodor.RECV_SEQ_NO", 1));
                            }
                            // Create the polling thread to take care of
                            // receiving data from the remote device.
                            pollingThread = new PollingThread(app, call);
                            pollingThread.start();

                            // Check to see if we should also create a handoff
                            // thread.
                            SharedPreferences prefs = PreferenceManager
                                    .getDefaultSharedPreferences(app);
                            // Handoff is off unless the preference has been set.
                            if (prefs.getBoolean("handoff", false)) {
                               handoffThread = new PhoneHandoffThread(app);
                               handoffThread.start();
                            }
                        } else {
                            stopSelf(seq);
                        }
                    }
                }
            } else if ("com.alrodor.CANCEL_SEND".equals(action)) {
                app.getSendingLayer().cancel();
            } else if ("com.alrodor.CANCEL_RECEIVE".equals(action)) {
                String filename = intent.getStringExtra("filename");
                // A filename means a chunked file transfer, cancelled through the chunked-file
                // handler. Otherwise seqno (-1 if absent) cancels the pending poll only when it
                // matches the current receive sequence.
                if (filename == null) {
                    int sequence = intent.getIntExtra("seqno", -1);
                    app.getHttpLayer().cancelReceive(sequence);
                } else {
                    ChunkedFileHandler data =
                        (ChunkedFileHandler)app.getCallHandler().getHandler("x-alrodor/com.alrodor.chunkedfile");
                    data.cancelReceive(filename);
                }
            } else if ("com.alrodor.ALERT".equals(action)) {
                AlertPlayer.playAlert(app);
            } else if ("com.alrodor.HANDOFF".equals(action)) {
                if (pollingThread != null) pollingThread.abort();
            } else if ("com.alrodor.SEND_SMS".equals(action)) {
                // putExtra returns the same intent, so the incoming SEND_SMS request itself, with
                // the remote number added, is started as an activity. Its action and text extras
                // carry over.
                Intent launch = intent.putExtra("com.alrodor.remote_number",
                        ContactDetails.getRemoteNumber());
                // NEW_TASK is required to start an activity from a service.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
            } else if ("com.alrodor.AUTH_SEND_FILE".equals(action)) {
                app.getAuthSendFile().start(intent);
            } else {
                if (pollingThread == null) {
                    // Nothing is running to handle this intent.
                    Logger.warning("NetService", "received non-start intent when not running");
                    // Without a start id, this stops the service even if newer start requests are
                    // pending.
                    stopSelf();
                } else {
                    // Any other intent gets passed on to the handler thread.
                    Message message = handler.obtainMessage();
                    message.obj = intent;
                    handler.sendMessage(message);
                }
            }
        }
        // Intents are not redelivered after the service is killed.
        return START_NOT_STICKY;
    }

    private ServiceContext app;
    /**
     * The cellular number read at creation; it is null if registration had not succeeded by then.
     */
    private String localNumber;
    /**
     * Set by CALL_STARTED and cleared only in onDestroy. Several branches treat null as meaning no
     * call is running.
     */
    private PollingThread pollingThread;
    private PhoneHandoffThread handoffThread;
    private IntentHandler handler;
    private Looper looper;

    private static Placeholder sharedState = new Placeholder();
}
