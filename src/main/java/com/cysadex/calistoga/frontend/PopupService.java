/*
 * Runs the in-call drawer as a floating system-alert window owned by a service rather than an
 * activity. onCreate inflates the layout once and registers an exit receiver. Each ACTION_POPUP
 * start command rebuilds the launcher buttons when the connection mode changes, then asks the
 * PopupMonitor to check whether to show the drawer; the monitor works through the DrawerHost
 * methods such as show() and hide(). Launchers needing an activity result go through
 * ResultProxyActivity, whose reply returns as an ACTION_ACTIVITY_RESULT start command routed to
 * currentLauncher. Dialogs are built and refreshed through the DialogFactory callbacks, and every
 * start command triggers a one-time coupon lookup in the call history.
 */
package com.cysadex.calistoga.frontend;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Gallery;

import com.cysadex.calistoga.frontend.coupons.CouponViewBrowserActivity;
import com.cysadex.calistoga.frontend.dialog.ActionDialog;
import com.cysadex.calistoga.frontend.dialog.AuthDialog;
import com.cysadex.calistoga.frontend.dialog.ConfirmSendDialog;
import com.cysadex.calistoga.frontend.dialog.CredentialsDialog;
import com.cysadex.calistoga.frontend.dialog.DialogController;
import com.cysadex.calistoga.frontend.dialog.DialogFactory;
import com.cysadex.calistoga.frontend.dialog.DisabledReasonDialog;
import com.cysadex.calistoga.frontend.dialog.JSONAuthDialog;
import com.cysadex.calistoga.frontend.drawer.BlankButton;
import com.cysadex.calistoga.frontend.drawer.CalistogaButton;
import com.cysadex.calistoga.frontend.drawer.CalistogaDrawer;
import com.cysadex.calistoga.frontend.drawer.GalleryAdapter;
import com.cysadex.calistoga.frontend.drawer.ModeIndicator;
import com.cysadex.calistoga.frontend.drawer.PageIndicator;
import com.cysadex.calistoga.frontend.drawer.ViewWindowResizer;
import com.cysadex.calistoga.frontend.drawer.WindowResizer;
import com.cysadex.calistoga.launchers.AbstractLauncher;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.util.AbTestHelper;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.history.AppUris;
import com.alrodor.history.HistoryEntry;

import java.util.List;

public class PopupService extends Service implements DrawerHost, PageControl, DialogFactory  {
    /**
     * Request code given to every launcher; onStartCommand routes a result to currentLauncher only
     * when it carries this code.
     */
    static int launcherRequestCode = 33;

    public static Intent createIntent(Context context) {
        return new Intent(context, PopupService.class).setAction("com.alrodor.ACTION_POPUP");
    }

    private FrontendContext themedContext ;

    private View rootView;
    private WindowManager windowManager;
    private ViewWindowResizer drawerWindow;
    private CalistogaDrawer drawer;
    private ModeIndicator modeIndicator;
    PageIndicator pageIndicator;

    private boolean drawerAdded;

    private PopupMonitor sessionController;

    private BroadcastReceiver exitReceiver;

    /**
     * Starts at -1 so the first ACTION_POPUP always differs from it and fills the drawer; an
     * intent without the mode extra reads 0, which is not -1, so the drawer is populated and the
     * interactive branch runs.
     */
    private int connectionMode = -1;

    private AbTestHelper clientCategory;

    DialogController dialogManager;
    /**
     * Launcher whose launch is in progress; replaced by startLauncher, and cleared when its result
     * is not OK or the service is destroyed.
     */
    AbstractLauncher currentLauncher;
    /**
     * Set after the first start command, so the history coupon lookup runs once per service
     * instance whether or not a coupon was found.
     */
    private boolean couponChecked;

    /**
     * Make the given launcher the current one and start it.
     */
    void startLauncher(AbstractLauncher launcher) {
        Logger.debug("PopupService", "New launcher");
        // Storing the launcher before launching lets a result arriving through
        // ResultProxyActivity, and the auth and confirm-send dialogs, find it in currentLauncher.
        currentLauncher = launcher;
        currentLauncher.launch(launcherRequestCode);
    }

    /**
     * Populate the drawer with icons corresponding to the different launch options. Different icons
     * are displayed for SMS and interactive modes.
     */
    private void populateDrawer(int connectionMode) {
        // Builds one drawer button per entry returned for this mode, binds them to the gallery,
        // and updates the page and mode indicators; called only when the mode changes.
        List<AbstractLauncher> launchers = themedContext.getLauncher().getDrawerLaunchers(connectionMode);

        Gallery gallery = (Gallery) rootView.findViewById(R.id.gallery);
        // A fresh adapter each time, so the previous mode's buttons are dropped when it replaces
        // the gallery's adapter.
        GalleryAdapter adapter = new GalleryAdapter(themedContext);
        adapter.clear();

        // Create a button for each app and add it to the current page; empty slots get a blank button.
        for (AbstractLauncher button : launchers) {
            // A null entry keeps its slot as a BlankButton, so the remaining icons stay in their
            // positions.
            if (button != null) {
                CalistogaButton view = new CalistogaButton(themedContext, button.getIcon());
                if (button.isEnabled()) {
                    view.setOnClickListener(new PopupItemClickListener(this, button));
                 } else {
                    // Disabled launchers still get a click listener, of a different type from the
                    // one used for enabled ones.
                    view.setEnabled(false);
                    view.setOnClickListener(new PopupLaunchClickListener(this, button));
                }
                adapter.addButton(view);
            } else {
                BlankButton blankButton = new BlankButton(themedContext);
                adapter.addButton(blankButton) ;
            }
        }
        Logger.verbose("PopupService", "Added " + adapter.getCount() + " pages to drawer" );
        adapter.notifyDataSetChanged();
        gallery.setAdapter(adapter);

        // The adapter count is used as the page count; with exactly one, the page indicator is
        // hidden and no selection listener is attached.
        int w = adapter.getCount() ;

        if ( w ==1 ) {
            pageIndicator.setVisibility(View.GONE);
        } else {
           pageIndicator.setPageCount(w);
           gallery.setOnItemSelectedListener(new PageSelectedListener(this));
        }
        modeIndicator.setMode(connectionMode);
    }

    private int getSavedDrawerPosition() {
        // Falls back to 3 when nothing has been saved; show() expands the drawer for 3, and
        // onStartCommand opens it in interactive mode only for 3.
        return PreferenceManager.getDefaultSharedPreferences(themedContext).getInt("drawer position", 3);
    }

    /**
     * Save the drawer's current position. When we next start the drawer,
     * we will open it in the same position as it's currently in.
     */
    public final void saveDrawerPosition(final int newPosition) {
        // commit() writes synchronously, so a later getSavedDrawerPosition sees the new value.
        PreferenceManager.getDefaultSharedPreferences(themedContext).edit().putInt("drawer position", newPosition).commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding interface; the service is driven only by start commands.
        return null;
    }

    @Override
    public void startActivity(Intent intent) {
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, so it is added
        // to every intent started through this method, including the proxy below.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)  {
        // A service has no onActivityResult, so the real intent and request code are wrapped for
        // ResultProxyActivity, which launches it for result and sends the outcome back as an
        // ACTION_ACTIVITY_RESULT start command.
        startActivity(new Intent(this, ResultProxyActivity.class)
                .putExtra(Intent.EXTRA_INTENT, intent)
                .putExtra("request code", requestCode)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onCreate() {
        Logger.debug("PopupService", "onCreate");
        super.onCreate();

        themedContext = new FrontendContext(this);
        sessionController = new PopupMonitor(themedContext, this, new Handler());
        clientCategory = new AbTestHelper(themedContext);

        // Given this service as its DialogFactory and DIALOG_COUNT as the number of dialog ids.
        dialogManager = new DialogController(this, DIALOG_COUNT);

        LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.main, null);
        windowManager = (WindowManager) themedContext.getSystemService(Context.WINDOW_SERVICE);
        // Wraps the window manager and rootView; getDrawer hands this object to callers.
        drawerWindow = new ViewWindowResizer(windowManager, rootView);
        drawer = (CalistogaDrawer) rootView.findViewById(R.id.drawer);
        modeIndicator = (ModeIndicator) drawer.findViewById(R.id.mode_indicator);
        pageIndicator = (PageIndicator) drawer.findViewById(R.id.page_indicator) ;

        // Listens for the EXIT broadcast for the whole life of the service; unregistered in
        // onDestroy.
        exitReceiver = new PopupExitReceiver(this);
        IntentFilter exitIntent = new IntentFilter("com.alrodor.EXIT");
        registerReceiver(exitReceiver, exitIntent);
    }

    @Override
    public void onDestroy() {
        Logger.debug("PopupService", "onDestroy");
        // Monitor, launcher receiver and exit receiver are released and nulled first, so release()
        // and showLocation() skip the monitor after teardown.
        if (sessionController != null) {
            sessionController.stop();
            sessionController = null;
        }
        if (currentLauncher != null) {
            currentLauncher.unregisterAuthReceiver();
            currentLauncher = null;
        }
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
        dialogManager.release();
        super.onDestroy();
        // Remove the drawer in case it is still attached, so that the window is not leaked.
        try {
            hide();
        } catch (IllegalArgumentException e) {
            Logger.verbose("PopupService", "onDestroy view not added?");
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.verbose("PopupService", "onStartCommand " + intent);


        String actionName = intent.getAction();

        if ("com.alrodor.ACTION_POPUP".equals(actionName)) {
            // The covered task name is passed to the monitor on every popup request, even when the
            // mode has not changed.
            sessionController.setInCallScreen(intent.getStringExtra("com.alrodor.COVERED_TASK"));
             int inCallOptions = intent.getIntExtra("com.alrodor.connection_mode", 0);
            // The drawer is rebuilt only on a mode change; repeated requests in the same mode keep
            // the existing buttons and drawer state.
            if (inCallOptions != connectionMode) {
                connectionMode = inCallOptions;
                populateDrawer(connectionMode);

                if (connectionMode == 0) {
                    // Tell the session controller that the call is interactive
                    sessionController.setInCallActive(true);
                    // Opens the drawer only if it is closed and the saved position is exactly 3;
                    // saved values 2 and 4 expand it in show() but not here.
                    if (!drawer.isOpen() && getSavedDrawerPosition() == 3) {
                        Logger.verbose("PopupService", "Opening drawer in interactive mode according to user preference");
                        drawer.expandDrawer();
                    }
                }
            }


            // Runs for every popup request, whether or not the mode changed.
            sessionController.checkShowDrawer();
        } else if ("com.alrodor.ACTION_ACTIVITY_RESULT".equals(actionName)) {
            // These are the extras ResultProxyActivity puts; a missing request code reads 0, which
            // never matches launcherRequestCode, so the result is ignored.
            int requestCode = intent.getIntExtra("request code", 0);
            int resultCode = intent.getIntExtra("result code", Activity.RESULT_CANCELED);
            Intent data = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            Logger.verbose("PopupService", "onActivityResult " + requestCode +
                                      " " + resultCode + " " + data);

            // Results with another request code, or arriving when no launcher is pending, are
            // dropped.
            if (requestCode == launcherRequestCode && currentLauncher != null) {
                if (resultCode == Activity.RESULT_OK) {
                    currentLauncher.confirmIntent(data);
                } else {
                    // Any code other than RESULT_OK, including RESULT_CANCELED, cancels the launch
                    // and clears currentLauncher so a later result can't reach it.
                    currentLauncher.cancelLaunch();
                    currentLauncher = null;
                }
            }
        }
        Logger.verbose ("PopupService", "mCouponChecked = " + couponChecked);

// If the history holds a coupon entry for the remote number, build an intent to take us to
// CouponViewBrowserActivity, asking the user first.
// The check for the presence of coupon in the history database is done only once.

        if (!(couponChecked))
        {
            Logger.verbose ("PopupService", "Checking for coupon in history") ;
            ContentResolver resolver = themedContext.getContentResolver() ;
            String title = themedContext.getString(R.string.launcher_label_coupon);
            // The history is queried by the remote party's number appended to the history number
            // URI, filtered to entries whose app name is the coupon launcher label, newest first.
            Uri uri = Uri.withAppendedPath(AppUris.numberUri, ContactDetails.getRemoteNumber());
            Logger.debug ("PopupService", "URI for history query = " + uri);
            Cursor result = resolver.query(uri,
                    null, "appName = ?", new String[]{title},
                    "timeStamp DESC");
            // Only the first, most recent row is read; a null cursor or empty result goes straight
            // to setting couponChecked.
            if (result != null) result.moveToFirst() ;
            if (result != null && result.getCount() > 0) {
                HistoryEntry entry = new HistoryEntry() ;
                if (entry.readFromCursor(result))
                {
                    Logger.debug ("PopupService", "The history query has returned a coupon so getting the history entry");

                    // The coupon link is the url extra of the intent stored with the entry;
                    // without it nothing is launched.
                    String APP_URL = entry.intent.getStringExtra("url");
                    Logger.debug ("PopupService", "The coupon URL is " + APP_URL);
                    if (APP_URL != null)
                    {
                        Intent couponIntent = new Intent(themedContext, CouponViewBrowserActivity.class);
                        couponIntent.setData(Uri.parse(APP_URL));
                        couponIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The coupon browser is not opened directly: JSONAuthDialog is started
                        // with couponIntent in its intent extra, the coupon question, and yes and
                        // no labels.
                        Intent intent1 = new Intent (themedContext, JSONAuthDialog.class);
                        intent1.putExtra ("intent", couponIntent);
                        intent1.putExtra ("is service", false);
                        intent1.putExtra("auth msg",
                                themedContext.getString(R.string.coupon_dialog_message));
                        intent1.putExtra("accept message",
                                themedContext.getString(R.string.yes));
                        intent1.putExtra("reject message",
                                themedContext.getString(R.string.no));
                        // Set explicitly because this start goes through themedContext rather than
                        // through the startActivity override above.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            Logger.debug ("PopupService", "Launch dialog for coupon view browser activity");
                            themedContext.startActivity (intent1);
                        } catch (ActivityNotFoundException e) {
                            Logger.error ("PopupService", "no such activity", e);
                        }
                    }
                }

            }
            // The cursor is closed whether or not a coupon was found.
            if (result != null) result.close();
            couponChecked = true ;
        }


        // START_NOT_STICKY: if the process is killed, the service is not restarted until another
        // start command arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public final void show() {
        // drawerAdded prevents adding rootView twice, since WindowManager.addView throws for a
        // view that is already attached.
        if (!drawerAdded) {
            // A wrap-content system alert window flagged neither touchable nor focusable, with a
            // translucent pixel format, anchored at the top left.
            LayoutParams popupParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    LayoutParams.FLAG_NOT_TOUCHABLE |
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            popupParams.gravity = Gravity.TOP | Gravity.LEFT;

            // The drawer is resumed before its view is attached, and hide() finishes it before
            // removal.
            drawer.resume();
            Logger.verbose("PopupService", "add drawer to window manager");
            windowManager.addView(rootView, popupParams);

            /* Set the initial drawer position.
            *
            * Outside interactive mode on a category B client the drawer starts closed;
            * otherwise the saved position is used.
            */
            if ((connectionMode != 0) && (clientCategory.isInAbTestGroup())) {

                Logger.verbose("PopupService", "Setting initial drawer position to closed, as in SMS mode on category B client");
                drawer.collapseDrawer();
            } else {
                // A saved 1 collapses the drawer; 2, 3, 4 and any other value, including the
                // default 3, expand it.
                int initialPosition = getSavedDrawerPosition();
                Logger.verbose("PopupService", "Setting initial drawer position to saved preference: " + initialPosition);
                switch (initialPosition) {
                    case 2:
                    case 3:
                    case 4 :
                        drawer.expandDrawer();
                        break;
                    case 1:
                        drawer.collapseDrawer();
                        break;
                    default:
                        drawer.expandDrawer();
                        break;
                }
            }

            drawer.setOnDrawerCloseListener(new DrawerOpenListener(this));

            drawer.setOnDrawerOpenListener(new DrawerCloseListener(this));

            drawer.setOnDrawerExitListener(new DrawerStateListener(this));
        }

        // Set unconditionally after the block, so a second show() while attached changes nothing.
        drawerAdded = true;
    }

    @Override
    public final void hide() {
        // Only removes a view that show() added, and clears the flag so a later show() adds it
        // again.
        if (drawerAdded) {
            Logger.verbose("PopupService", "remove drawer from window manager");
            drawer.finish();
            windowManager.removeView(rootView);
            drawerAdded = false;
        }
    }

    @Override
    public final boolean isShowing() {
        // Reports whether the dialog controller has a dialog showing, not whether the drawer
        // window is attached.
        return dialogManager.isShowing();
    }

    @Override
    public final WindowResizer getDrawer() {
        return drawerWindow;
    }

    @Override
    public final void release() {
        if (sessionController != null) {
            // Asks the monitor for the same check that ends each popup request.
            sessionController.checkShowDrawer();
        }
    }

    @Override
    public final void showLocation() {
        if (sessionController != null) {
            // Disables the monitor's auto-show, then hides the drawer even when the monitor is
            // already gone.
            sessionController.disableAutoShow();
        }
        hide();
    }

    @Override
    public final void showSettings() {
        dialogManager.showDialog(DIALOG_SETTINGS);
    }

    /* Text for the confirm-send dialog */
    private String pendingText;

    @Override
    public final void setActivityName(final String text) {
         // The text is stored before showing because createDialog and prepareDialog both read
         // pendingText for the confirm-send dialog.
         pendingText = text;
        dialogManager.showDialog(DIALOG_CONFIRM_SEND);
    }

    @Override
    public final void openDrawer() {
        // Removes the auth and settings dialogs from the controller; closeDrawer shows the auth
        // dialog again.
        dialogManager.removeDialog(DIALOG_AUTH);
        dialogManager.removeDialog(DIALOG_SETTINGS);
    }

    @Override
    public final void closeDrawer() {
         dialogManager.showDialog(DIALOG_AUTH);
     }


    /**
     * Dialog ids run from 0 to 5, and DIALOG_COUNT, given to the controller in onCreate, is one
     * more than the highest.
     */
    static final int DIALOG_AUTH = 0;
    static final int DIALOG_ACTION_MENU = 1;
    static final int DIALOG_CONFIRM_SEND = 2;
    static final int DIALOG_DISABLED_REASON = 3;
    static final int DIALOG_CREDENTIALS = 4;
    static final int DIALOG_SETTINGS = 5;
    static final int DIALOG_COUNT = 6;

    /**
     * Read by the disabled-reason and credentials dialogs in both createDialog and prepareDialog,
     * so they must be set before those dialogs are shown.
     */
    String dialogMessage;
    String dialogPositiveText;
    String dialogNegativeText;

    @Override
    public final Dialog createDialog(int id) {
        Dialog dialog;

        Logger.verbose("PopupService", "created dialog " + id);
        // Each case passes the current field values; prepareDialog sets the same values again on
        // each showing.
        switch (id) {
            case DIALOG_ACTION_MENU:
                dialog = new ActionDialog(themedContext, this);
                break ;
            case DIALOG_CONFIRM_SEND:
                dialog = new ConfirmSendDialog(themedContext, currentLauncher, pendingText);
                break ;
            case DIALOG_AUTH:
                dialog = new AuthDialog(themedContext)  ;
                break ;
            case DIALOG_DISABLED_REASON:
                dialog = new DisabledReasonDialog(themedContext, dialogMessage);
                break ;
            case DIALOG_CREDENTIALS:
                dialog = new CredentialsDialog(themedContext, dialogMessage, dialogPositiveText, dialogNegativeText);
                break ;
            case DIALOG_SETTINGS:
                // The settings id also builds an AuthDialog; prepareDialog tells the two apart by
                // calling setLauncher with true.
                dialog = new AuthDialog(themedContext);
                break ;
            default:
                Logger.error("PopupService", "onCreateDialog unexpected dialog ID "  + id);
                dialog = null;
                break ;
        }
        return dialog;
    }

    @Override
    public final void prepareDialog(int id, DialogInterface dialog) {
        Logger.verbose("PopupService", "prepare dialog " + id);
        // Refreshes a dialog with currentLauncher and the current texts before it is shown; each
        // cast matches the type createDialog built for that id.
        switch (id) {
            case DIALOG_AUTH :
                ((AuthDialog)dialog).setLauncher(currentLauncher) ;
                return ;
            case DIALOG_CONFIRM_SEND :
                ((ConfirmSendDialog)dialog).update(currentLauncher, pendingText) ;
                return ;
            case DIALOG_DISABLED_REASON :
                ((DisabledReasonDialog)dialog).setMessage(dialogMessage);
                break ;
            case DIALOG_CREDENTIALS :
                ((CredentialsDialog)dialog).setTexts(dialogMessage, dialogPositiveText, dialogNegativeText);
                break ;
            case DIALOG_SETTINGS :
                ((AuthDialog)dialog).setLauncher(currentLauncher, true);
                break ;
            default:
                Logger.error("PopupService", "onPrepareDialog unexpected dialog ID "  + id);
                break ;
        }
    }
}
