package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * A listener for the Close button on the {@link ContactReceivedDialog}.
 */
final class ContactReceivedCloseListener implements DialogInterface.OnClickListener
{
  private ContactReceivedDialog dialog;
  
  /**
   * Constructing this listener saves a link to the {@link ContactReceivedDialog}, 
   * which is used later to dismiss the dialog when the CLOSE button is clicked.
   * @param dialog - The {@link ContactReceivedDialog} which the listener handles presses for.
   */   
  ContactReceivedCloseListener(ContactReceivedDialog dialog)
  {
    this.dialog = dialog;
  }
  
  /**
   * On clicking the Close button, we dismiss the dialog.
   * @param dialogInterface Ignored
   * @param which Ignored
   */
  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    // Only finishes the dialog; unlike the OK listener it never calls acceptIncomingContact, so
    // this path does not accept the incoming contact.
    dialog.finish();
  }
}
