package com.cysadex.calistoga.frontend.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.cysadex.calistoga.util.EmailUtils;
import com.cysadex.calistoga.util.Logger;

import java.util.List;

/**
 * Makes the dialog that lets the user pick an email app, and remembers the pick in the default
 * preferences under "email app" (one of Preferences.activityKeys, which
 * ResetActivityChoicesDialog clears).
 */
public final class ChooserDialogs {
    private static final String KEY = "email app";
    private final Context context;

    public ChooserDialogs(Context context) {
        this.context = context;
    }

    /**
     * @return the remembered email app, or null when none has been chosen
     */
    public ComponentName getChosenComponent() {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        return (name == null) ? null : ComponentName.unflattenFromString(name);
    }

    /**
     * Lists the email apps; picking one remembers it and tells the listener.
     *
     * @param cancelListener told when the dialog is cancelled; may be null
     */
    public Dialog createChooser(Activity activity, String title, final ChooserListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        List apps = EmailUtils.getMailApps(activity);
        PackageManager pm = activity.getPackageManager();
        final ComponentName[] components = new ComponentName[apps.size()];
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < components.length; i++) {
            ResolveInfo info = (ResolveInfo) apps.get(i);
            components[i] = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            labels[i] = info.loadLabel(pm);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setTitle(title)
            .setItems(labels, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ComponentName chosen = components[which];
                    Logger.verbose("ChooserDialogs", "Chosen " + chosen);
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(KEY, chosen.flattenToString()).commit();
                    listener.onComponentChosen(chosen);
                }
            });
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        return builder.create();
    }
}
