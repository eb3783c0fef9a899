/*
 * Keeps the remote number preference in step with an edit field. After every change it saves the
 * whole text under remote_number in the preferences FakeCall returns, then has FakeCall refresh
 * its buttons.
 */
package com.cysadex.calistoga.frontend;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

final class RemoteNumberWatcher implements TextWatcher
{
	private FakeCall call;

	RemoteNumberWatcher(final FakeCall call)
	{
		this.call = call;
	}

	@Override
	public void afterTextChanged(final Editable ed)
	{
		// commit() writes on the calling thread before updateButtons runs, and an emptied field
		// stores an empty string.
		this.call.getPreferences(Context.MODE_PRIVATE).edit()
				.putString("remote_number", ed.toString())
				.commit();
		this.call.updateButtons();
	}

	@Override
	public void beforeTextChanged(final CharSequence s,
			final int start,
			final int count,
			final int after)
	{
		// Not applicable.
	}

	@Override
	public void onTextChanged(final CharSequence s,
			final int start,
			final int before,
			final int count)
	{
		// Not applicable.
	}
}
