/*
 * Alert dialog with a reason text field from the given layout. Its OK button stays disabled and
 * shows a countdown until the text reaches 10 characters. ReasonTextWatcher reports every length
 * change to updateCountdown.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alrodor.client.R;

/**
 * Dialog asking for a reason. The OK button is enabled once at least 10
 * characters have been entered.
 */
public class ReasonDialog extends AlertDialog {
    private Context context;
    private EditText reasonField;
    protected int elapsed;
    protected View contentView;

    public ReasonDialog(Context context, int titleId, int layoutId) {
        super(context);
        this.context = context;
        setTitle(context.getString(titleId));
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setView(contentView);
        // The inflated layout must contain an EditText with id reason.
        reasonField = (EditText) contentView.findViewById(R.id.reason);
        reasonField.addTextChangedListener(new ReasonTextWatcher(this));
    }

    protected void updateCountdown(int length) {
        Button button = this.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton returns null until the dialog has been created, so calls made before then only
        // record the length.
        if (button != null) {
	        // With 3 characters the button reads OK (7) and is disabled; from 10 characters on it
	        // reads OK and is enabled.
	        String text = (length < 10) ?
	            context.getString(R.string.OK) + " (" + (10 - length) + ")" :
	            context.getString(R.string.OK);
	        button.setText(text);
	        button.setEnabled(length >= 10);
        }

        elapsed = length;
    }

    /**
     * Returns the text exactly as entered; spaces count toward the 10 characters.
     */
    public final String getReason() {
        return reasonField.getText().toString();
    }

    public final String getReasonText() {
        return reasonField.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, when the buttons exist, so the first showing starts with the
        // button disabled.
        updateCountdown(0);
    }

    @Override
    public void show() {
       super.show();

       // Reset the text field.
       reasonField.setText("");
    }
}
