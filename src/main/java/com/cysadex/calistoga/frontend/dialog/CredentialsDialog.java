package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Shown for a button the remote phone cannot run: gives the reason and offers to send the remote
 * a link to install the app (a button_install message, received by ButtonLinkReceivedDialog).
 */
public final class CredentialsDialog extends AlertDialog {
    private String packageName;
    private String label;

    /**
     * @param message the reason why the button is disabled
     * @param packageName the package the remote needs to install
     * @param label the button's name
     */
    public CredentialsDialog(FrontendContext context, String message, String packageName, String label) {
        super(context);
        Logger.verbose("CredentialsDialog", "Created CredentialsDialog");
        setTexts(message, packageName, label);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.send_install_link), new SendLinkClickListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    public void setTexts(String message, String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
        setMessage(message);
    }

    /**
     * Asks the service to send the install link to the remote phone.
     */
    void sendLink() {
        Intent request = new Intent(getContext(), NetService.class);
        request.setAction("com.alrodor.SEND_MSG");
        request.putExtra("type", "button_install");
        request.putExtra("action", "start_app");
        request.putExtra("package", packageName);
        request.putExtra("label", label);
        getContext().startService(request);
    }
}
