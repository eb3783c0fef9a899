/*
 * A blank activity that dismisses the keyguard and hands an incoming call over. On window focus it
 * re-targets its own launching intent at WithoutActivity and starts it. It then tells NetService
 * that a call has started, with the incoming and WITHOUT flags set, and finishes.
 */
package com.cysadex.calistoga.frontend.without;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.util.Utils;
import com.alrodor.client.R;

public class UnlockHackScreen extends Activity {

    private static Utils tracer = new Utils();
    private Context context;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Keyguard dismissal is requested before the blank layout is shown; the hand-off itself
        // waits until the window has focus.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.blank);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            Intent i = getIntent();
            // The launching intent itself is re-targeted, so its extras, including the remote
            // number, travel on to WithoutActivity and are also embedded in the service command.
            i.setClass(this, WithoutActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(i);

            // Copy the extras to the new intent; pass them to the new service.
            Intent commandIntent = new Intent(this, NetService.class).
                    setAction("com.alrodor.CALL_STARTED").
                    putExtra("com.alrodor.remote_number", i.getStringExtra("com.alrodor.remote_number")).
                    putExtra("com.alrodor.INCOMING", true).
                    putExtra("com.alrodor.CONN_CHANGE_ACTIVITY", i).
                    putExtra("com.alrodor.IS_SERVICE", false).
                    putExtra("com.alrodor.WITHOUT", true);
            context.startService(commandIntent);
            // Finishing here means the hand-off runs once per launch.
            finish();
        }
    }
}
