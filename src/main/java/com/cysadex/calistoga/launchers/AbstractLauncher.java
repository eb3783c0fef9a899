/*
 * Base class for buttons that start another component during a session. launch() logs the press,
 * registers an auth-result receiver, tags launchIntent with a fresh correlator and extras, then
 * calls the subclass's doConfirm(). Subclasses call confirmIntent(), which either asks the host to
 * show the confirm message or goes straight to connect(). connect() does one of three things: it
 * runs launchDirect(), sends an auth request and returns, or stops the host and runs
 * connectAndStart(). The receiver is unregistered after a start, on cancelLaunch() and on dialog
 * cancel, but stays registered while an auth request is waiting.
 */
package com.cysadex.calistoga.launchers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.widget.Toast;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.frontend.SharedSessionActivity;
import com.cysadex.calistoga.frontend.dialog.DialogListener;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.settings.RemoteCapabilities;
import com.cysadex.calistoga.service.net.NetworkTracker;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.MsgIntentUtils;
import com.cysadex.calistoga.util.ServiceIntents;
import com.alrodor.client.R;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class AbstractLauncher implements DialogListener{
    /**
     * 0 is the normal mode, and any other value makes isDirect() true; getStoredValue() treats the
     * value 1 on its own.
     */
    protected int connectionMode = 0;

    protected FrontendContext context;

    /**
     * Passed as the fallback to loadLocation() whenever getStoredValue() reads the saved location
     * for buttonId.
     */
    private int defaultValue = -1;

    /**
     * Created in launch() and set back to null in unregisterAuthReceiver(), so non-null means it
     * is currently registered with the context.
     */
    private BroadcastReceiver sendAuthReceiver;
    /**
     * Read from RemoteCapabilities at construction and refreshed by isEnabled() in normal mode;
     * when false, connect() sends an auth request instead of starting.
     */
    private boolean alroDorEnabled;
    private boolean installable;

    /**
     * Both fields are written by isEnabled() and are only meaningful after it has returned.
     */
    private String disabledReason;
    private String installPackage;

    private String buttonId;
    private String buttonName;

    private Drawable icon;
    /**
     * Built on first call to getStateDrawable() and reused afterwards.
     */
    private Drawable stateDrawable;

    /**
     * Null or empty means confirmIntent() skips the host prompt.
     */
    private String confirmMessage;

    private Set messageTypes;
    private Set mimeTypes;

    protected final String mimeType;
    protected int requestCode;
    /**
     * Rebuilt on every launch() and sent with auth requests and auth cancels, so those messages
     * refer to the current launch.
     */
    protected String correlator;
    /**
     * May be null, in which case connect() sends a null resolved type with the auth request.
     */
    protected Intent storedIntent;
    protected String remoteName;

    // The intent that this launcher starts.
    protected final Intent launchIntent;
    
    protected int sortOrder;

    /**
     * Only consulted by isEnabled() in direct mode.
     */
    private boolean remoteHasAlrodor;
    private boolean webSupported;

    /**
     * Trust is sampled once here; isEnabled() refreshes it before connect() normally runs.
     */
    public AbstractLauncher(FrontendContext ctx, String id, String label, String mime,
        Drawable icon, String confirm, Intent launchIntent, int defaultValue, int sortOrder) {
        this.context = ctx;
        this.buttonId = id;
        this.buttonName = label;
        this.mimeType = mime;
        this.icon = icon;
        this.confirmMessage = confirm;
        this.launchIntent = launchIntent;
        this.defaultValue = defaultValue;
        this.sortOrder = sortOrder;

        this.alroDorEnabled = RemoteCapabilities.getInstance().isTrusted();
    }

    /**
     * Any non-zero mode counts as direct, so mode 1 and mode 2 both take the direct branches.
     */
    private boolean isDirect() {
        return connectionMode != 0;
    }

    /**
     * Cancels the pending auth for the current correlator and stops listening for its result.
     */
    @Override
    public void onDialogCancelled() {
        ServiceIntents.sendCancelAuth(context, correlator);
        unregisterAuthReceiver();
    }

    /**
     * Log analytics, register a receiver for authorisation responses, add the launch
     * extras to the intent and start the confirmation.
     *
     */
    public final void launch(int requestCode) {
        // Log the launch for analytics
        String launchType;
        // The analytics event name is the only thing that differs between the modes here.
        if(isDirect()) {
            launchType = "button launch sms";
        } else {
            launchType = "button launch";   
        }

        // The in-call state comes from a new NetworkTracker and is logged as the string "true" or
        // "false".
        Analytics.logEvent(launchType, "button id", buttonId,
            "button name", buttonName, "in call",
            String.valueOf(new NetworkTracker(context).isInCall()));

        this.requestCode = requestCode;

        // The null check keeps a second launch() from registering a duplicate receiver before the
        // first one is removed.
        if(sendAuthReceiver == null) {
            sendAuthReceiver = new AuthResultReceiver(this);
            context.registerReceiver(sendAuthReceiver,
                MsgIntentUtils.createMsgIntentFilter("send_auth"));
        }

        // Example: buttonId "a/.B" gives "a/.B " followed by a random UUID, so each press gets a
        // distinct correlator even for the same button.
        this.correlator = new StringBuilder(buttonId).append(" ")
            .append(UUID.randomUUID().toString()).toString();
        // launchIntent is shared across launches, and putExtra replaces the previous correlator
        // value on each press.
        launchIntent.putExtra("correlator", correlator);

        // If the target package may read the phone state then pass the
        // local and remote numbers as extra fields.
        ComponentName component = launchIntent.getComponent();
        // An intent without a component never gets the number extras.
        if (component != null) {
        	String remotePackage = component.getPackageName();
        	PackageManager pm = context.getPackageManager();
        	if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, remotePackage) == PackageManager.PERMISSION_GRANTED) {
        		Logger.verbose("AbstractLauncher", remotePackage + " has permission to have numbers");
                launchIntent.putExtra("com.alrodor.local_number", ContactDetails.getLocalNumber());
                launchIntent.putExtra("com.alrodor.remote_number", ContactDetails.getRemoteNumber());
        	}
        }

        // The mode and label are added on every launch, whether or not the numbers were added.
        launchIntent.putExtra("com.alrodor.connection_mode", connectionMode);
        launchIntent.putExtra("com.alrodor.label", buttonName);

        // Do confirmation if required
        doConfirm();
    }

    /**
     * Implementations end by calling confirmIntent(), which leads into connect().
     */
    protected abstract void doConfirm();

    /**
     * Store an intent from the user for launching after they've confirmed it and handled
     * any necessary auth
     *
     */
    public final void confirmIntent(Intent intent) {
        Logger.verbose("AbstractLauncher", "store intent " + intent);

        storedIntent = intent;

        String confirmMessage2 = confirmMessage;

        Logger.verbose("AbstractLauncher", "confirm message: " + confirmMessage2);

        // Direct mode never prompts; an empty message is treated the same as a null one.
        if(!isDirect() && confirmMessage2 != null && !"".equals(confirmMessage2)) {
            // If there's a message, put up the dialog
            context.notifyHost(confirmMessage2);    
        } else {
            // Otherwise, just get on with it.
            connect();
        }
    }

    /**
     * The set stays null until the first add, and getMimeTypes() then returns null to the
     * capability check in isEnabled().
     */
    public final void addMimeType(String type) {
        if (mimeTypes == null) {
            mimeTypes = new HashSet();
        }

        mimeTypes.add(type);
    }

    public final void markAlrodorRemote(boolean alrodor) {
        remoteHasAlrodor = alrodor;
    }

    protected final void showToast(int stringId) {
        Toast toast = Toast.makeText(context, stringId, Toast.LENGTH_LONG);
        // Centres the toast, moved 90 units on the y axis away from dead centre.
        toast.setGravity(Gravity.CENTER, 0, -90);
        toast.show();
    }

    public final void addMessageType(String msgType) {
        if (messageTypes == null) {
            messageTypes = new HashSet();
        }

        messageTypes.add(msgType);
    }

    /**
     * Changes which branch getStoredValue() takes.
     */
    public final void markInstallable(boolean installable) {
        this.installable = installable;
    }

    protected abstract void connectAndStart();

    public final void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public final void setWebSupported(boolean isWeb) {
        this.webSupported = isWeb;
    }

    public final void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Persists the code under buttonId instead of in this object; getStoredValue() reads it back.
     */
    public final void saveRequestCode(int requestCode) {
        context.getLauncher().saveLocation(buttonId, requestCode);
    }

    protected void notifyContext() {
        context.refreshHost();
    }

    public final void setConnectionMode(int mode) {
        this.connectionMode = mode;
    }

    protected Set getMessageTypes() {
        return messageTypes;
    }

    /**
     * In normal mode, a true result sends connect() through the trust check before starting.
     */
    protected abstract boolean canConnectDirectly();
    protected abstract void launchDirect();

    protected final void showRejectedError() {
        showToast(R.string.error_remote_rejected);
    }

    /**
     * Example: normal mode, canConnectDirectly() true and untrusted remote closes the host, sends
     * an auth request and returns with the receiver still registered. If the remote is trusted,
     * the host is stopped and connectAndStart() runs; if canConnectDirectly() is false,
     * connectAndStart() runs at once.
     */
    public final void connect() {
        if(isDirect()) {
                Logger.verbose("AbstractLauncher", "no direct connection");
            launchDirect();
            unregisterAuthReceiver();
        } else {
            Logger.verbose("AbstractLauncher", "alrodor-alrodor connection");
            if(canConnectDirectly()) {
                if(!alroDorEnabled) {
                    context.closeHost();

                    // resolveType uses the context's content resolver, so an intent with a content
                    // URI yields that URI's MIME type.
                    String resolvedType = storedIntent == null ? null : storedIntent.resolveType(context);

                    ServiceIntents.sendAuthRequest(context, this.correlator, resolvedType, mimeType);
                    return;
                } else {
                    context.stopHost();
                }
            }

            // The receiver is removed only after the subclass has started its target.
            connectAndStart();
            unregisterAuthReceiver();
        }
    }

    public final void cancelLaunch() {
        String launchType;
        if(isDirect()) {
            launchType = "Picker launch cancelled SMS";
        } else {
            launchType = "Picker launch cancelled";   
        }

        Analytics.logEvent(launchType,
            "button id", buttonId, "button name", buttonName);
        // Cancelling drops the receiver but, unlike onDialogCancelled(), sends no cancel to the
        // service.
        unregisterAuthReceiver();
    }

    /**
     * Safe to call repeatedly, because the null check makes later calls do nothing.
     */
    public final void unregisterAuthReceiver() {
        if(sendAuthReceiver != null) {
            context.unregisterReceiver(sendAuthReceiver);
            sendAuthReceiver = null;
        }
    }

    protected Set getMimeTypes() {
        return mimeTypes;
    }

    /**
     * installPackage is reset on every call, but disabledReason keeps its last value when true is
     * returned, so read it only after a false result.
     */
    public final boolean isEnabled() {
        installPackage = null;

        if(isDirect()) {
            // In direct mode the launcher is only enabled if the remote end
            // has alrodor.
            if(!remoteHasAlrodor) {
                disabledReason = context.getString(R.string.launcher_disabled_remote_doesnt_have_alrodor);
                return false;
            }
        } else {
            RemoteCapabilities caps = RemoteCapabilities.getInstance();
            // Trust is refreshed here so a later connect() sees the current value.
            alroDorEnabled = caps.isTrusted();

            if(!caps.isMimeTypeAllowed(getMimeTypes())) {
                disabledReason = context.getString(R.string.launcher_disabled_remote_mime_type);
                return false;
            }

            if(!caps.allMsgTypesSupported(getMessageTypes())) {
                // Shared-session buttons get a web-specific reason and never an install package.
                if(isSharedSession()) {
                    disabledReason =
                        context.getString(R.string.launcher_disabled_remote_msg_type_web);
                    return false;
                } else {
                    disabledReason =
                        context.getString(R.string.launcher_disabled_remote_msg_type);
                    // An install package is offered only when the remote is Android or unknown and
                    // supports "button_install"; the launcher is disabled in both branches.
                    if(caps.isAndroidOrUnknown()
                        && caps.isMsgTypeSupported("button_install")) {
                        installPackage = getRemotePackage();
                        return false;
                    } else {
                        installPackage = null;
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public final String getDisabledReason() {
        return disabledReason;
    }

    public final String getInstallPackage() {
        return installPackage;
    }

    public final Drawable getIcon() {
        return icon;
    }

    /**
     * Returns -2 when the launcher is installable and the mode is not 1. Otherwise it returns the
     * saved location or defaultValue; for example, installable with mode 2 gives -2, while mode 1
     * loads the location.
     */
    public final int getStoredValue() {
        int result = -2;

        if(installable) {
            // connMode is 1 only when connectionMode is exactly 1, and 0 for every other value.
            int connMode = (connectionMode == 1 ? 1 : 0);
            if(connMode == 1) {
                result = context.getLauncher().loadLocation(buttonId, defaultValue);
            }
        } else {
            result = context.getLauncher().loadLocation(buttonId, defaultValue);
        }

        return result;
    }

    public final String getButtonId() {
        return buttonId;
    }

    public final String getButtonName() {
        return buttonName;
    }

    public final boolean isWebSupported() {
        return webSupported;
    }

    public final boolean isInstallable() {
        return installable;
    }

    /**
     * Requires launchIntent to have an explicit component; it is compared against
     * SharedSessionActivity in this app's package.
     */
    public final boolean isSharedSession() {
        ComponentName shared =
            new ComponentName(context, SharedSessionActivity.class);

        return launchIntent.getComponent().equals(shared);
    }

    public final String getRemotePackage() {
        return launchIntent.getComponent().getPackageName();
    }

    /**
     * Compares the target package with this app's package name, and has the same
     * explicit-component requirement.
     */
    public final boolean isExternalPackage() {
        return !launchIntent.getComponent().getPackageName().equals(context.getPackageName());
    }
    
    /**
     * icon must be a BitmapDrawable for the cast to work. Disabled state shows a copy drawn at
     * alpha 80 out of 255, and every other state shows the original icon. StateListDrawable picks
     * the first matching entry, so the wildcard has to be added after the disabled entry.
     */
    public final Drawable getStateDrawable() {
        if (stateDrawable == null) {
            StateListDrawable sld = new StateListDrawable();
            Bitmap tempBitmap = ((BitmapDrawable) icon).getBitmap();
            int alphaValue = 80;
            Bitmap dimmedBitmap =
                Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dimmedBitmap);
            Paint p = new Paint();
            p.setAlpha(alphaValue);
            canvas.drawBitmap(tempBitmap, 0, 0, p);
            Drawable dimIcon =
                new BitmapDrawable(context.getResources(), dimmedBitmap);
            sld.addState(new int[]{-android.R.attr.state_enabled}, dimIcon);
            sld.addState(StateSet.WILD_CARD, icon);
            stateDrawable = sld;
        }
        return stateDrawable;
    }
}
