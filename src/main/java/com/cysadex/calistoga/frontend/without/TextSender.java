/*
 * Backs the chat strip of the host activity. It sends trimmed text from the entry box to this
 * app's own service after writing a history entry, and it queues intents that reach the host with
 * the queued-action action. Between onResume and onPause it registers its own progress receiver in
 * place of the manifest DownloadProgressReceiver. In the same window it publishes, through
 * ServiceState2, a PendingIntent that reopens the host with that action. onPause withdraws both
 * and replays the queue, and the queue survives recreation through the saved-state bundle.
 */
package com.cysadex.calistoga.frontend.without;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cysadex.calistoga.frontend.dialog.DownloadProgressReceiver;
import com.cysadex.calistoga.frontend.dialog.ProgressDisplayHelper;
import com.cysadex.calistoga.service.ServiceState2;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.Utils;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

import java.util.ArrayList;

public class TextSender extends Fragment {

    private static Utils tracer = new Utils();

    private BroadcastReceiver downloadReceiver;

    private EditText chatEntry;

    /**
     * Raw list of queued Intents. onCreate restores it under the same key that onSaveInstanceState
     * writes, and only drainQueue empties it.
     */
    private ArrayList intentList;
    private TextView queuedLabel;
    /**
     * Non-null only between onResume and onPause; onPause uses that to decide whether to drain.
     */
    private PendingIntent queuedPendingIntent;

    private String correlator;

    /**
     * Set by the host; when true, a drain that replayed at least one intent also finishes the
     * activity.
     */
    private boolean finishWhenDrained;

    Context context;
    ProgressDisplayHelper statusDialog;
    ProgressBlock progressBlock;

    private ServiceState2 serviceHelper;

    /**
     * Replays every queued intent. The intent to run is the parcelable under the original-intent
     * extra, and the target-type extra picks how: 0 (also the default when the extra is absent)
     * starts an activity, 1 a service and 2 a broadcast, while any other value is skipped. Only
     * ActivityNotFoundException is caught and logged, so one missing activity does not stop the
     * rest.
     */
    final void drainQueue() {
        // Captured before the list is cleared so that finishing depends on whether anything was
        // replayed; for example, draining an empty queue with finishWhenDrained set leaves the
        // activity open.
        boolean wasNotEmpty = intentList.size() != 0;

        for (Object o: intentList) {
            Intent action = (Intent) o;
            Intent sendee = action.getParcelableExtra("com.alrodor.ORIG_INTENT");
            try {
                switch (action.getIntExtra("com.alrodor.TARGET_TYPE", 0)) {
                    case 0:
                        context.startActivity(sendee);
                        break;
                    case 1:
                        context.startService(sendee);
                        break;
                    case 2:
                        context.sendBroadcast(sendee);
                        break;
                }
            } catch (ActivityNotFoundException anfe) {
                Logger.warning("TextSender", "No activity for intent " + sendee, anfe);
            }
        }
        intentList.clear();

        updateQueueLabel();

        if (wasNotEmpty && finishWhenDrained && !getActivity().isFinishing()) {
            Logger.verbose("TextSender", "finishing as queue is drained");
            getActivity().finish();
        }
    }

    /**
     * queuedLabel is assigned only in onActivityCreated, so earlier calls skip the update, and the
     * call made there brings the label in line with the restored queue.
     */
    private void updateQueueLabel() {
        if (queuedLabel != null) {
            queuedLabel.setVisibility(intentList.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public final void queueAction(Intent i) {
        Logger.verbose("TextSender", "onNewIntent " + i);

        if (i.getExtras() != null) {
            for (String k : i.getExtras().keySet()) {
                Logger.verbose("TextSender", k + ": " + i.getExtras().get(k));
            }
        }

        // Intents with any other action are logged but not kept.
        if ("com.alrodor.QUEUED_ACTION".equals(i.getAction())) {
            intentList.add(i);
            updateQueueLabel();
        }
    }

    public final void setFinishWhenDrained(boolean b) {
        finishWhenDrained = b;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.verbose("TextSender", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        Activity a = getActivity();

        chatEntry = (EditText) a.findViewById(R.id.chat_entry);
        chatEntry.setOnKeyListener(new EnterKeyListener(this));
        a.findViewById(R.id.chat_send).setOnClickListener(new SendClickListener(this));

        statusDialog = new ProgressDisplayHelper();

        progressBlock = (ProgressBlock) a.findViewById(R.id.progress);
        progressBlock.setVisibility(View.GONE);
        progressBlock.setOnClickListener(new AttachButtonListener(this));

        queuedLabel = (TextView) a.findViewById(R.id.queued_items);
        queuedLabel.setOnClickListener(new SendButtonListener(this));
        updateQueueLabel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.verbose("TextSender", "onCreate");
        super.onCreate(savedInstanceState);

        context = getActivity();
        serviceHelper = ServiceState2.getInstance();

        if (savedInstanceState != null) {
            intentList = savedInstanceState.getParcelableArrayList("intent list");
        }

        // Covers both a fresh start and a saved bundle that holds no list.
        if (intentList == null) {
            intentList = new ArrayList();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        Logger.verbose("TextSender", "onCreateView");
        return inflater.inflate(R.layout.text_send, null /* no root */);
    }

    @Override
    public void onPause() {
        Logger.verbose("TextSender", "onPause");

        // While paused, the manifest-declared receiver is switched back on; onResume switches it
        // off again while this fragment's own receiver is registered.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, DownloadProgressReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        // The pending intent is cancelled and withdrawn from ServiceState2 before draining. The
        // drain runs only when a matching onResume created one.
        if (queuedPendingIntent != null) {
            queuedPendingIntent.cancel();
            serviceHelper.clearPendingIntent(queuedPendingIntent);
            queuedPendingIntent = null;

            drainQueue();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

            Logger.verbose("TextSender", "onResume");
        super.onResume();

        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, DownloadProgressReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        downloadReceiver = new SenderProgressReceiver(this);
        context.registerReceiver(
                downloadReceiver,
                new IntentFilter("com.alrodor.DOWNLOAD_PROGRESS_BROADCAST"));

        Intent i = new Intent().
                setAction("com.alrodor.QUEUED_ACTION").
                setComponent(getActivity().getComponentName()).
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot on every resume.
        // The intent targets the host's own component with the action that queueAction accepts,
        // and NEW_TASK lets it be started from outside an activity.
        queuedPendingIntent = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

        serviceHelper.setPendingIntent(queuedPendingIntent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("intent list", intentList);
    }

    /**
     * Blank or whitespace-only input sends nothing, yet the box is cleared in both cases.
     */
    public void onSendClick(View view) {

        Editable text = chatEntry.getText();
        String s = text.toString().trim();

        if (s.length() != 0) {
            HistoryLogger h = new HistoryLogger(context);
            h.setAppName(context.getString(R.string.launcher_label_text));
            ComponentName comp = getActivity().getComponentName();
            h.setPackageName(comp.getPackageName());
            h.setComponentName(comp);
            // The icon is the alpha mask of the chat drawable, not its full-colour bitmap.
            h.setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.textchat).extractAlpha());
            h.setDirection(1);
            h.setLongDesc(s);
            h.setShortDesc(s);
            h.writeEntry(true);

            // setPackage limits the send request to this app's own package. The text extra is the
            // trimmed string, so leading and trailing spaces are not sent.
            context.startService(new Intent("com.alrodor.SEND_MSG").
                    setPackage(context.getPackageName()).
                    putExtra("action", "start_app").
                    putExtra("type", "com.alrodor.plugins.text").
                    putExtra("correlator", correlator).
                    putExtra("text", s));
        }

        text.clear();
    }
}
