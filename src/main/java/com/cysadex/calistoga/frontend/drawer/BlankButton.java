package com.cysadex.calistoga.frontend.drawer;

import android.content.Context;

import com.cysadex.calistoga.launchers.AbstractLauncher;

/**
 * An option in the drawer which is blank.
 */
public class BlankButton extends CalistogaButton {

	/**
	 * Constructor.
	 *
	 * @param context The context where the button appears.
	 */
	public BlankButton(Context context) {
		// Passes a null launcher, so the base class shows the blank_button image and
		// getLauncherItem returns null.
		super(context, (AbstractLauncher)null);
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isBlank() {
		return true;
	}
}
