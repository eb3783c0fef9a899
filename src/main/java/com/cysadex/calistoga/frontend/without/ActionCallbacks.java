/*
 * Two no-argument callbacks, one for dismissal and one for confirmation.
 */
package com.cysadex.calistoga.frontend.without;

public interface ActionCallbacks
{	
	public void onDismiss();
	public void onConfirm();
}
