/*
 * Runs a contact session screen whose layout follows a numeric connection state that it reads from
 * the ServiceState2 singleton. onCreate resolves the remote number from a contact URI or an intent
 * extra, registers an exit receiver and finds the fragments, then calls onNewIntent. onNewIntent
 * applies the service state only when it differs from the last one applied. showConnectionState
 * redraws the status area, window size, buttons and timeout: state 0 is the full-screen
 * interactive view, 3 waits for the remote party, and 4 may offer going interactive. Static
 * helpers let the listener and runnable classes start or cancel NetService sessions, and
 * DrawerHost callbacks map onto the managed dialogs 1, 2 and 4.
 */
package com.cysadex.calistoga.frontend.without;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Data;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysadex.calistoga.analytics.AnalysedFragmentActivity;
import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.DrawerHost;
import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.frontend.FrontendFactory;
import com.cysadex.calistoga.frontend.bubble.BubbleManager;
import com.cysadex.calistoga.frontend.dialog.AuthDialog;
import com.cysadex.calistoga.frontend.dialog.ConfirmSendDialog;
import com.cysadex.calistoga.frontend.drawer.WindowResizer;
import com.cysadex.calistoga.frontend.preferences.Preferences;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.service.ServiceState2;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

public class WithoutActivity extends AnalysedFragmentActivity implements DrawerHost{

    /**
     * Registered from onCreate to onDestroy; clearStickyExit builds its own filter with the same
     * action.
     */
    private static final IntentFilter exitFilter = new IntentFilter("com.alrodor.EXIT");
    /**
     * Holds a single controller; onWindowFocusChanged refreshes every entry, while the other code
     * reaches that same controller through actionButtonState.
     */
    private final WithoutBubbleController[] actionButtonStates = new WithoutBubbleController[]{
            new WithoutBubbleController(this)
    };
    private final WithoutBubbleController actionButtonState = actionButtonStates[0];
    
    private static FrontendFactory factory = new FrontendFactory();
    /**
     * Set only after the exit receiver is registered, so onDestroy unregisters it at most once and
     * only if registration happened.
     */
    private boolean receiverRegistered;

    private Button endSessionButton, actionButton;
    private ButtonScroller buttonScroller;
    private TextSender textSender;
    /**
     * Installed on actionButton only in state 4 when withoutCapable is true.
     */
    private final View.OnClickListener goInteractiveListener = new InteractiveDialogClickListener(this);
    /**
     * Created in onCreate before any state is shown, because showConnectionState posts and removes
     * the timeout through it.
     */
    Handler handler;

    /**
     * Written by setActivityName just before dialog 2 is shown, then read by onCreateDialog and
     * onPrepareDialog to build or update the ConfirmSendDialog.
     */
    private String pendingNumber;

    /**
     * Assigned first in onCreate; services, receivers and preferences are all reached through it,
     * so nothing may use it earlier.
     */
    FrontendContext frontendContext;

    /**
     * Formatted against the local cellular number; stays null when the intent carries neither a
     * data URI nor the remote number extra.
     */
    String remoteNumber;

    /**
     * Installed on actionButton in state 3, so the same button cancels the wait.
     */
    private final View.OnClickListener cancelListener = new StopClickListener(this);

    private final BroadcastReceiver exitReceiver = new CapableCheckReceiver(this);

    /**
     * Starts at -1 so the first onNewIntent applies the service state, unless the service itself
     * reports -1.
     */
    private int connectionMode = -1;
    /**
     * Taken from saved state or the launch intent and cleared by clearWithoutCapable; in state 4
     * it decides whether the go interactive button is offered or hidden.
     */
    boolean withoutCapable = true;
    /**
     * Read once in onCreate; it picks the email or SMS status text for every non-zero state.
     */
    private boolean emailMode;

    /**
     * Posted with a 45000 ms delay on entering state 3 and removed on entering any other state.
     */
    private Runnable timeoutRunnable = new CallerTimeoutRunnable(this);

    /**
     * Uses the state number directly as the button scroller index, then redraws, so buttonScroller
     * must be set before this runs.
     */
    private void setConnectionMode(int mode) {
        Logger.verbose("WithoutActivity", "connectionMode " + mode);
        buttonScroller.setSelectedIndex(mode);
        showConnectionState(mode);
    }

    // Switches the activity into the failed connection mode.
    static void enterFailedMode(WithoutActivity activity, int mode) {
        // Unlike showFailedState, this also moves the button scroller selection to index 4.
        activity.setConnectionMode(4);
    }

    private void setSlideUpEnabled(boolean enabled) {
        // DONT_KILL_APP keeps the process alive while SlideUpText is switched; it is enabled only
        // in state 0 and disabled in other states and in onDestroy.
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(this, SlideUpText.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    // Marks the remote party as not capable of an interactive session.
    static boolean clearWithoutCapable(WithoutActivity activity, boolean capable) {
        // With the flag false, the next showConnectionState(4) hides the action button and spinner
        // instead of offering go interactive.
        activity.withoutCapable = false;
        return false;
    }

    /**
     * Looks views up on every call, so it needs setContentView, endSessionButton, actionButton and
     * handler to be in place first.
     */
    final void showConnectionState(int state) {
        ImageView statusIcon = ((ImageView) findViewById(R.id.status_icon));
        TextView statusText = ((TextView) findViewById(R.id.status_text));

        // Only state 0 fills the screen with the lockscreen background and shows the chat
        // fragments; every other state shrinks to a wrap-content dialog window.
        if (state == 0) {
            statusIcon.setImageResource(R.drawable.status_icon);
            statusText.setText(R.string.status_text_interactive_mode);

            findViewById(R.id.chat_fragments).setVisibility(View.VISIBLE);

            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(R.color.without_lockscreen_background);

            endSessionButton.setVisibility(View.VISIBLE);
            setSlideUpEnabled(true);

        } else {
            statusIcon.setImageResource(R.drawable.status_icon_disabled);
            statusText.setText(emailMode ? R.string.status_text_email_mode : R.string.status_text_sms_mode);

            findViewById(R.id.chat_fragments).setVisibility(View.GONE);

            endSessionButton.setVisibility(View.GONE);
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            getWindow().setBackgroundDrawableResource(R.drawable.without_dialog_bg);
            setSlideUpEnabled(false);
        }

        View spinner = findViewById(R.id.spinner);

        // While waiting for the remote party, disable the buttons and start a 45 second timeout
        if (state == 3) {
            buttonScroller.setButtonsEnabled(false);
            // A second call with state 3 posts the runnable again; removeCallbacks on any later
            // state drops all pending copies.
            handler.postDelayed(timeoutRunnable, 45000);
        } else {
            buttonScroller.setButtonsEnabled(true);
            handler.removeCallbacks(timeoutRunnable);
        }

        // For example, state 4 with withoutCapable true shows "go interactive" and hides the
        // spinner; with it false the button, bubble and spinner all go.
        if (state == 4) {
            if (withoutCapable) {
                actionButton.setText(R.string.btn_go_interactive);
                actionButton.setOnClickListener(goInteractiveListener);
                actionButton.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.INVISIBLE);
                actionButtonState.setShow(true);
            } else {
                actionButton.setVisibility(View.GONE);
                actionButton.setClickable(false);
                actionButtonState.setShow(false);
                spinner.setVisibility(View.GONE);
            }
            statusText.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            actionButton.setText(R.string.cancel);
            actionButton.setOnClickListener(cancelListener);
            actionButton.setVisibility(View.VISIBLE);
            actionButtonState.setShow(false);
            statusText.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
        } else {
            // States 0, 1 and 2, and any other value, hide both the action button and its bubble.
            actionButton.setVisibility(View.GONE);
            actionButtonState.setShow(false);
            statusText.setVisibility(View.INVISIBLE);
            spinner.setVisibility(View.GONE);
        }

        // Name and picture are re-read on each call from ContactDetails, which onCreate fills
        // through setRemoteParty; without a bitmap the unknown picture is used.
        TextView contactName = (TextView) findViewById(R.id.contact);
        contactName.setText(ContactDetails.getRemoteName());

        ImageView contactImage = (ImageView) findViewById(R.id.contact_picture);
        Bitmap b = ContactDetails.getRemoteBitmap();
        if (b != null) {
            contactImage.setImageBitmap(b);
        } else {
            contactImage.setImageResource(R.drawable.picture_unknown);
        }

        TextView extendedStatus = (TextView) findViewById(R.id.connection_status);

        // A state outside 0 to 4 leaves the extended status text as it was.
        switch (state) {
            case 0:
                extendedStatus.setText(R.string.status_connected);
                break;
            case 4:
                extendedStatus.setText("");
                break;
            case 2:
                extendedStatus.setText(R.string.status_no_network);
                break;
            case 1:
                // The remote name is placed into the not-registered message through its format
                // argument.
                extendedStatus.setText(getString(R.string.status_remote_not_registered, ContactDetails.getRemoteName()));
                break;
            case 3:
                extendedStatus.setText(getString(R.string.status_waiting_for_remote_without));
                break;
        }

    }

    // Asks the service to start an interactive session with the remote party.
    static void goInteractive(WithoutActivity activity) {
        // Steps run in this order: log the event, start the service, then show state 3 locally
        // without waiting for the service.
        Analytics.logEvent("Without go interactive");

        // SINGLE_TOP makes the service's relaunch of this activity arrive through onNewIntent, and
        // it carries the same number and contact URI.
        Intent activityIntent = new Intent(activity, WithoutActivity.class).
                setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).
                putExtra("com.alrodor.remote_number", activity.remoteNumber).
                setData(activity.getIntent().getData());
        // INCOMING false and IS_SERVICE false mark an outgoing start from the UI, with the WITHOUT
        // flag set.
        Intent commandIntent = new Intent(activity, NetService.class).
                setAction("com.alrodor.CALL_STARTED").
                putExtra("com.alrodor.remote_number", activity.remoteNumber).
                putExtra("com.alrodor.INCOMING", false).
                putExtra("com.alrodor.CONN_CHANGE_ACTIVITY", activityIntent).
                putExtra("com.alrodor.IS_SERVICE", false).
                putExtra("com.alrodor.WITHOUT", true);
        activity.frontendContext.startService(commandIntent);
        // connectionMode is left unchanged, so the next onNewIntent compares the service state
        // against the last state it applied, not against 3.
        activity.showConnectionState(3);
    }

    // Shows the failed connection state without changing the selected button.
    static void showFailedState(WithoutActivity activity, int mode) {
        // Leaves both the button scroller selection and connectionMode untouched.
        activity.showConnectionState(4);
    }

    final void stopNetService() {
        frontendContext.stopService(new Intent(this, NetService.class));
    }

    final void clearStickyExit() {
        // Registering a null receiver returns the current sticky intent; the loop removes sticky
        // broadcasts until none match.
        IntentFilter f = new IntentFilter("com.alrodor.EXIT");
        Intent s = null;

        // NULL receiver returns sticky immediately
        while ((s = frontendContext.registerReceiver(null, f)) != null) {
            frontendContext.removeStickyBroadcast(s);
        }
    }

    private CheckBox createDontAskCheckBox() {
        // A new themed checkbox is created for each dialog and handed to that dialog's listener,
        // which reads its checked state.
        CheckBox cb = new CheckBox(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
        cb.setText(R.string.dialog_not_again);
        return cb;
    }

    /**
     * As a DrawerHost, closing the drawer shows dialog 1, an AuthDialog given the current launcher
     * in onPrepareDialog.
     */
    @Override
    public final void closeDrawer() {
        Logger.verbose("WithoutActivity", "showAuthDialog");
        showDialog(1);
    }

    @Override
    public final void setActivityName(String activityName) {
        Logger.verbose("WithoutActivity", "showConfirmSendDialog " + activityName);
        // Stored before showDialog(2) because onPrepareDialog reads it to update an already
        // created dialog.
        pendingNumber = activityName;
        showDialog(2);
    }

    @Override
    public final void openDrawer() {
        Logger.verbose("WithoutActivity", "removeAuthDialog");
        // Removing dialogs 1 and 4 makes onCreateDialog build fresh instances the next time either
        // is shown.
        removeDialog(1);
        removeDialog(4);
    }

    @Override
    public final void showSettings() {
        // Dialog 4 is an AuthDialog prepared with the extra true argument.
        showDialog(4);
    }

    @Override
    public final void showLocation() {
        Logger.verbose("WithoutActivity", "closePopup");
    }

    @Override
    public final WindowResizer getDrawer() {
        return null;
    }

    public final void cancelInteractive() {
        Analytics.logEvent("Without interactive cancel");

        // Stops the service before showing state 4; the selection and connectionMode stay as they
        // were.
        stopNetService();
        showConnectionState(4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose("WithoutActivity", "onActivityResult " + data);
        // Forwards every result to the button scroller, whose launchers started the activities.
        buttonScroller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Any index other than 0 stops the service and finishes; at index 0 the "warn end session"
        // preference, default true, picks dialog 5, and false sends the task to the back with the
        // session kept.
        if (buttonScroller.getSelectedIndex() != 0) {
            stopNetService();
            finish();
        } else {
            boolean showWarning = PreferenceManager.getDefaultSharedPreferences(frontendContext).getBoolean("warn end session", true);

            if (showWarning) {
                showDialog(5);
            } else {
                moveTaskToBack(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: frontendContext first, the sticky exit cleared before registering, the
        // window feature before content, fragments before onNewIntent.
        super.onCreate(savedInstanceState);
        Logger.verbose("WithoutActivity", "onCreate");

        frontendContext = FrontendFactory.create(this);
        emailMode = Preferences.isEmailEnabled(frontendContext);

        Intent i = getIntent();

        if (savedInstanceState != null) {
            // Saved state takes priority over the launch intent's extra; both default to true.
            withoutCapable = savedInstanceState.getBoolean("com.alrodor.WITHOUT_CAPABLE", true);
        } else {
            withoutCapable = i.getBooleanExtra("com.alrodor.ALRODOR_NUMBER", true);
        }

        handler = new Handler();

        // A stale sticky exit is removed first, or registering would deliver it to exitReceiver.
        clearStickyExit();

        frontendContext.registerReceiver(exitReceiver, exitFilter);
        receiverRegistered = true;

        // requestFeature must come before setContentView, which Android enforces by throwing.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Both branches only log; the launch source does not change the setup that follows.
        if ((i.getData() == null) && !i.getBooleanExtra("in-app_launch", false) ) {

            // Incoming call.
            Logger.verbose("WithoutActivity", "Incoming call");

        } else {
            // Launched from a contact.
            Logger.verbose("WithoutActivity", "Launched from contact");
            Analytics.logEvent("Button bar launched from contact");
        }

        // If the launching intent carries a contact URI, query the content provider for the
        // remote number; otherwise use the remote number extra, if there is one.
        ContentResolver cr = getContentResolver();
        Intent activityIntent = getIntent();

        if (activityIntent.getData() != null) {
            // Reads the DATA3 column of the first row of the contact URI; the finally block closes
            // the cursor even if formatting or setRemoteParty throws.
            Cursor c = cr.query(activityIntent.getData(),
                    new String[]{
                            Data.DATA3
                    },
                    null, null, null);

            try {
                c.moveToFirst();

                String localNumber = frontendContext.getRegistration().getCellularPhoneNumber();
                remoteNumber = frontendContext.getNotifications().formatNumber(c.getString(0), localNumber);

                ContactDetails.setRemoteParty(this, remoteNumber);
            } finally {
                c.close();
            }
        } else {
            String number = activityIntent.getStringExtra("com.alrodor.remote_number");
            // Without a URI or this extra, remoteNumber and the remote party stay unset.
            if (number != null) {
                String localNumber = frontendContext.getRegistration().getCellularPhoneNumber();
                remoteNumber = frontendContext.getNotifications().formatNumber(number, localNumber);
                ContactDetails.setRemoteParty(this, remoteNumber);
            }
        }

        setContentView(R.layout.without);

        // The fragments come from the inflated layout; setContext runs before onNewIntent so the
        // scroller is ready when a state is applied.
        buttonScroller = (ButtonScroller) getSupportFragmentManager().findFragmentById(R.id.button_list_fragment);
        buttonScroller.setContext(frontendContext);

        textSender = (TextSender) getSupportFragmentManager().findFragmentById(R.id.text_chat);

        ContactHistoryFragment frag = (ContactHistoryFragment) getSupportFragmentManager().findFragmentById(R.id.history);
        // The history fragment receives remoteNumber even when it is null.
        frag.setRemoteNumber(remoteNumber);
        frag.setListColor(R.color.without_lockscreen_background);

        endSessionButton = (Button) findViewById(R.id.end_session_button);

        endSessionButton.setOnClickListener(new EndSessionClickListener(this));

        actionButton = (Button) findViewById(R.id.action_button);

        // Draws the first state once the views exist and passes the launch intent to the text
        // sender.
        onNewIntent(getIntent());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Logger.verbose("WithoutActivity", "onCreateDialog " + id);
        Dialog result;

        switch (id) {
            case 1:
                result = new AuthDialog(frontendContext);
                break;

            case 2:
                result = new ConfirmSendDialog(frontendContext, buttonScroller.getCurrentLauncher(), pendingNumber);
                break;

            case 4:
                result = new AuthDialog(frontendContext);
                break;

            case 3: {
                CheckBox cb = createDontAskCheckBox();

                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.go_interactive_dlg_title)
                        .setMessage(R.string.go_interactive_dlg_msg)
                        .setView(cb)
                        .setPositiveButton(R.string.OK, new InteractiveDialogListener(this, cb))
                        .setNegativeButton(R.string.cancel, new DismissDialogListener(this))
                        .create();
                break;
            }
            // Cancelable with only an OK button, so dismissing it keeps the session.
            case 5: {
                CheckBox cb = createDontAskCheckBox();

                result = new AlertDialog.Builder(this).
                        setCancelable(true).
                        setView(cb).
                        setTitle(R.string.without_end_session_title).
                        setMessage(R.string.without_end_session_warning).
                        setPositiveButton(R.string.OK, new EndSessionWarningListener(this, cb)).
                        create();
                break;
            }
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        Logger.verbose("WithoutActivity", "onDestroy");

        // Guarded so a receiver that was never registered is not unregistered.
        if (receiverRegistered) {
            frontendContext.unregisterReceiver(exitReceiver);
            receiverRegistered = false;
        }

        // Disables SlideUpText even if state 0 had enabled it.
        setSlideUpEnabled(false);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        Logger.verbose("WithoutActivity", "onNewIntent " + intent);

        // Only a change of state redraws, so repeated intents with the same state leave the layout
        // untouched.
        int mode = ServiceState2.getInstance().getState();
        if (mode != connectionMode) {
            connectionMode = mode;
            setConnectionMode(mode);
        }

        // Every intent is queued to the text sender, whether or not the state changed; the null
        // check covers a missing fragment.
        if (textSender != null) {
            textSender.queueAction(intent);
        }
    }

    @Override
    protected void onPause() {
        // Paired with onResume, which attaches a fresh bubble, so no bubble is kept while paused.
        actionButtonState.setBubble(null);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are reused across shows, so the current launcher and pendingNumber are
        // pushed in on every show.
        Logger.verbose("WithoutActivity", "onPrepareDialog " + id);

        switch (id) {
            case 1:
                ((AuthDialog) dialog).setLauncher(buttonScroller.getCurrentLauncher());
                break;

            case 2:
                ((ConfirmSendDialog) dialog).update(buttonScroller.getCurrentLauncher(), pendingNumber);
                break;

            case 4:
                ((AuthDialog) dialog).setLauncher(buttonScroller.getCurrentLauncher(), true);
                break;

            default:
                break;
        }

        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bubble is anchored to actionButton; the controller's setShow calls in
        // showConnectionState decide whether it appears.
        actionButtonState.setBubble(BubbleManager.createBubbleAt(this, "without_go_interactive", R.string.without_go_interactive_bubble, actionButton, 10));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the flag after recreation instead of re-reading the intent extra.
        outState.putBoolean("com.alrodor.WITHOUT_CAPABLE", withoutCapable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshes the controllers only on gaining focus, after the window can place the bubble.
        if (hasFocus) {
            for (WithoutBubbleController b : actionButtonStates) {
                b.refresh();
            }
        }
    }

}
