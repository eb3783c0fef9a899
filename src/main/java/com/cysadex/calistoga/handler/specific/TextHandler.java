/*
 * Handles a text arriving from the remote side: each non-null "text" extra becomes a history entry
 * with the text-chat label and icon. When the shared ServiceState2 holds no pending intent, taken
 * here as no call in progress, the text is also shown as a long toast near the top right and the
 * app's com.alrodor.ALERT service is started. The service stops itself after every start.
 */
package com.cysadex.calistoga.handler.specific;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cysadex.calistoga.service.ServiceState2;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

/**
 * Received when a text reply is sent to the local user.
 */
public class TextHandler extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.verbose("TextHandler", "Received text");
        String text = intent.getStringExtra("text");

        if (text != null)
        {
            // Received an answer from remote.
            Logger.info("TextHandler", "Text from remote");

            HistoryLogger historyLogger = new HistoryLogger(this);
            historyLogger.setAppName(getString(R.string.launcher_label_text));
            // The component names this service itself, so the history entry points back to
            // TextHandler and its package.
            ComponentName returnIntent = new ComponentName(this, TextHandler.class);
            historyLogger.setPackageName(returnIntent.getPackageName());
            historyLogger.setComponentName(returnIntent);
            Resources res = getResources();
            // extractAlpha keeps only the icon's alpha channel, giving a mask-style bitmap for the
            // entry.
            historyLogger.setIcon(BitmapFactory.decodeResource(res, R.drawable.textchat).extractAlpha());
            historyLogger.setDirection(2);
            historyLogger.setLongDesc(text);
            historyLogger.setShortDesc(text);

            // Alerts the user.
            historyLogger.writeEntry(true);
            // With a pending intent present the toast and alert are skipped, leaving only the
            // history entry written above.
            ServiceState2 serviceState2 = ServiceState2.getInstance();
            boolean inCall = serviceState2.getPendingIntent() != null;
            if (!inCall)
            {
                Toast toast = new Toast(getApplicationContext());
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.text_ribbon, null);
                TextView t = (TextView) view.findViewById(R.id.text);
                t.setText(text);
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                toast.setDuration(Toast.LENGTH_LONG);
                // The toast sits a quarter of the screen height down; a 1920-pixel-tall display
                // places it 480 pixels below the top edge.
                toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, (int) (metrics.heightPixels / 4));
                toast.setView(view);
                toast.show();
                Intent alertIntent = new Intent("com.alrodor.ALERT");
                // Limiting the alert intent to this package keeps it within the app's own
                // services.
                alertIntent.setPackage(getPackageName());
                startService(alertIntent);
            }
        }
        // Stops the service.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

}
