package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * A listener for the OK button on the {@link ContactReceivedDialog}.
 */
final class ContactReceivedOkListener implements DialogInterface.OnClickListener
{
  private ContactReceivedDialog dialog;
  
  /**
   * Constructing this listener saves a link to the {@link ContactReceivedDialog}, 
   * which is used later to dismiss the dialog when the OK button is clicked.
   * @param dialog - The {@link ContactReceivedDialog} which the listener handles presses for.
   */
  ContactReceivedOkListener(ContactReceivedDialog dialog)
  {
    this.dialog = dialog;
  }
  
  /**
   * On clicking the OK button,
   * we accept the incoming contact and dismiss the dialog.
   * @param dialogInterface Ignored
   * @param which Ignored
   */
  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {    
    // The contact is accepted before the dialog finishes; the Close button's listener only calls
    // finish and does not call openContact.
    ContactReceivedDialog.openContact(dialog);
    dialog.finish();
  }
}
