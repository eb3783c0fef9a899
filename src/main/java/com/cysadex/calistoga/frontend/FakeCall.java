/*
 * Simulates a call for testing: the user enters a remote number, and the call-in or call-out
 * button sends NetService a CALL_STARTED intent and switches the screen into call mode. In call
 * mode every child of the main layout is hidden and a fake-call background is shown. Stopping the
 * service leaves call mode. The field is seeded from this activity's own preferences, and a text
 * watcher given this activity is attached to the number field.
 */
package com.cysadex.calistoga.frontend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.NetService;
import com.alrodor.client.R;

/**
 * Activity which allows for simulating the state of a call.
 */
public class FakeCall extends Activity
{

    private EditText numberField;
    private Button callInButton;
    private Button callOutButton;

    final void updateButtons()
    {
        String s = numberField.getText().toString();
        int len = s.length();

        // Any non-empty text, even spaces, enables both call directions. An empty field disables
        // both.
        if (len > 0)
        {
            callInButton.setEnabled(true);
            callOutButton.setEnabled(true);
        }
        else
        {
            callInButton.setEnabled(false);
            callOutButton.setEnabled(false);
        }
    }
    
    private void startFakeCall(boolean inbound)
    {
        Intent intent = new Intent(this, NetService.class);
        // The action and extras describe the call to NetService: its direction, the remote number,
        // the covered task (this class) and an intent to send when connectivity changes.
        intent.setAction("com.alrodor.CALL_STARTED");

        String num = numberField.getText().toString();
        // The remote party is recorded through ContactDetails before the service is started.
        ContactDetails.setRemoteParty(this, num);

        intent.putExtra("com.alrodor.INCOMING", inbound);
        intent.putExtra("com.alrodor.remote_number", num);

        // The covered task is this class
        intent.putExtra("com.alrodor.COVERED_TASK", getClass().getName());

        // The intent we send when the connectivity changes
        intent.putExtra("com.alrodor.CONN_CHANGE_ACTIVITY", PopupService.createIntent(this));

        startService(intent);

        setCallMode(true);
    }

    private void setCallMode(boolean on)
    {

        /*
         * Hide/show everything apart from the stop service section
         */
        LinearLayout layout = (LinearLayout)findViewById(R.id.fakecalllayout);
        
        // Each child is hidden in call mode and shown again otherwise. The stop-service container
        // is then made visible in both modes.
        int count = layout.getChildCount();
        
        for (int i = 0; i < count; i++)
        {
            layout.getChildAt(i).setVisibility(on
                ? View.GONE
                : View.VISIBLE);
        }

        /*
         * Hide the keyboard if it was showing
         */
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard unconditionally.
        imm.hideSoftInputFromWindow(numberField.getWindowToken(), 0);

        /*
         * Show the stop service button
         */
        findViewById(R.id.stopservice_btn_container).setVisibility(View.VISIBLE);

        // Show the fake call background while in call mode

        if (on)
        {
            layout.setBackgroundResource(R.drawable.fakecall);
        }
        else
        {
            // Resource id 0 removes the background.
            layout.setBackgroundResource(0);
        }
    }

    public void onCallIn(View view)
    {
        startFakeCall(true);
    }

    public void onCallOut(View view)
    {
        startFakeCall(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fake_call);

        numberField = (EditText)findViewById(R.id.other_number);
        callInButton = (Button)findViewById(R.id.fake_call_in);
        callOutButton = (Button)findViewById(R.id.fake_call_out);

        SharedPreferences userDetails = getPreferences(Context.MODE_PRIVATE);
        // getPreferences is private to this activity. A missing key gives null, and the field then
        // keeps its layout text.
        final String remoteNumber = userDetails.getString("remote_number", null);

        if (remoteNumber != null)
        {
            numberField.setText(remoteNumber);
        }
        // Sets the button states for the seeded text before the watcher is attached.
        updateButtons();

        numberField.addTextChangedListener(new RemoteNumberWatcher(this));
    }

    public void onStopService(View view)
    {
        stopService(new Intent(this, NetService.class));
        // The service is stopped first, then the normal controls come back.
        setCallMode(false);
    }
}
