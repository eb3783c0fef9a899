/*
 * Toggle button that switches the device speakerphone. At construction it stays visible only in
 * the layout editor or when NetworkTracker reports a call. It then takes its icon from a styled
 * attribute or a default drawable, clears its on/off text and starts checked to match the current
 * speakerphone state; otherwise it is hidden. Each toggle applies the checked state to the
 * speakerphone and re-sends the last headset-plug broadcast.
 */
package com.cysadex.calistoga.frontend;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.cysadex.calistoga.service.net.NetworkTracker;
import com.alrodor.client.R;
import com.alrodor.resource.StyleableIds;

/**
 * A toggle button that controls the speaker phone mode of the device. The
 * icon can be set with a styled attribute; if that attribute isn't set, a
 * built-in default is used. The button is hidden when it doesn't apply.
 */
public class SpeakerButton extends ToggleButton {

    /**
     * Assigned in initialize only when the button is shown outside the layout editor, and toggle
     * uses it. SpeakerMenuHandler hides the menu item for a hidden button.
     */
    private AudioManager audioManager;

    public SpeakerButton(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public SpeakerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public SpeakerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode() || new NetworkTracker(context).isInCall()) {
            // Index 0 of the result is the icon attribute, looked up with defStyle as the default
            // style.
            TypedArray a = context.obtainStyledAttributes(attrs, 
                    StyleableIds.iconAttrs, defStyle, 0);
            Drawable d = a.getDrawable(0);
            // When the layout sets no icon, the built-in speaker drawable is used.
            if (d == null) {
                d = context.getResources().getDrawable(R.drawable.speaker);
            }
            // The icon goes above the text, which is set empty just below.
            setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

            setTextOff("");
            setTextOn("");
            // In the editor the button shows as checked and AudioManager is never fetched, because
            // || stops after isInEditMode.
            setChecked(isInEditMode() || (audioManager =
                    (AudioManager) context.getSystemService(
                            Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void toggle() {
        // super.toggle flips the checked state first, so isChecked already holds the new value
        // applied to the speakerphone.
        super.toggle();
        audioManager.setSpeakerphoneOn(isChecked());

        // Trigger other broadcast receivers to deal with the headset
        // plug state anyway, even though it hasn't changed. This allows
        // apps to adjust the audio for the newly set speaker phone
        // state.
        Context context = getContext();
        // Registering a null receiver returns the last sticky headset-plug intent without
        // subscribing, or null if none was ever sent.
        Intent intent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        if (intent != null) {
            context.sendBroadcast(intent);
        }
    }
}
