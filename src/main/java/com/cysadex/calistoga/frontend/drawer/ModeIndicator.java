package com.cysadex.calistoga.frontend.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysadex.calistoga.frontend.preferences.Preferences;
import com.alrodor.client.R;

/**
 * Shows an icon and a label for the current mode. The inflated layout must contain
 * mode_indicator_image and mode_indicator_text.
 */
public class ModeIndicator extends LinearLayout {

    /**
     * The mode of the frontend: 0 is interactive, anything else is deflected
     */
    private int mode = 0;

    /**
     * Read once when the view is built. A later change to the preference shows only in a new
     * instance.
     */
    private boolean emailMode;

    private Context context;

    /**
     * Mode icon in drawer status bar
     */
    private ImageView modeIcon;

    /**
     * Text indicating whether or not the mode is deflected (e.g., SMS or Email)
     * in drawer status bar
     */
    private TextView modeText;

    public ModeIndicator(Context context) {
        this(context, null);
    }

    public ModeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Preferences are not read in the layout editor. emailMode stays false there, so the
        // deflected mode shows the SMS text.
        if (!isInEditMode()) {
            this.emailMode = Preferences.isEmailEnabled(context);
        }
    }

    /**
     * Update the mode indicator image and text labels depending on whether the
     * mode is interactive or deflected.
     */
    private void updateViews() {
        // Before inflation finishes this does nothing. onFinishInflate calls it again, so a mode
        // set earlier is still shown.
        if (modeIcon != null && modeText != null) {
            int textInt;
            if (mode == 0) {
                modeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_icon));
                textInt = R.string.status_text_interactive_mode;
            } else {
                // deflected
                modeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_icon_disabled));
                textInt = emailMode ? R.string.status_text_email_mode : R.string.status_text_sms_mode;

            }
            modeText.setText(textInt);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        modeIcon = (ImageView) findViewById(R.id.mode_indicator_image);
        modeText = (TextView) findViewById(R.id.mode_indicator_text);

        updateViews();
    }

    /**
     * Set the mode to be displayed in text and an image
     * 
     * @param mode
     *            The mode to be displayed - can be interactive or deflected
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateViews();
    }
}
