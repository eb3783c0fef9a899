/*
 * Any click on the attached view asks the SpeakerMenuHandler to update its speaker title; the
 * clicked view is ignored.
 */
package com.cysadex.calistoga.frontend;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener
{
	private SpeakerMenuHandler handler;

	ButtonClickListener(final SpeakerMenuHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public void onClick(final View buttonView)
	{
		this.handler.updateSpeakerTitle();
	}

}
