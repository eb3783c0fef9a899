package com.cysadex.calistoga.frontend.activate;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.cysadex.calistoga.util.EmailUtils;

import java.util.ArrayList;

/**
 * An email address edit text field with an auto completed drop-down list of
 * the email addresses of the accounts on the device.
 */
public class EmailEditText extends AutoCompleteTextView
{
  /**
   * Stored before populateAccounts runs from the constructors, which read it.
   */
  final Context context;

  public EmailEditText(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.context = context;
    populateAccounts();
  }

  public EmailEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    populateAccounts();    
  }

  /**
   * Populate the ArrayAdapter backing the drop down with accounts registered
   * in the AccountManager that correspond to valid email addresses.
   */
  private void populateAccounts()
  {
    // Nothing to populate in the layout editor
    if (isInEditMode()) {
        return;
    }
    
    // Extract all matching accounts from the account manager
    ArrayList<String> validAccounts = new ArrayList<String>();
    // Only account names that pass isValidEmail are offered. With no such account the drop-down is
    // empty.
    AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
    for (Account account : accountManager.getAccounts())
    {
      if (EmailUtils.isValidEmail(account.name))
      {
        validAccounts.add(account.name);
      }
    }
    
    // Use the standard one-line dropdown item layout
    ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, validAccounts);
    setAdapter(adapter);
  }
  
  /**
   * Sets an action to be run when the Enter key is pressed. 
   * 
   * @param action The action to run when the Enter key is pressed, or null to not act on enter key
   */
  public void setEnterKeyAction(Runnable action)
  {
    // Replaces any key listener set earlier, since a view holds one key listener.
    setOnKeyListener(new SubmitKeyListener(this, action));
  }
  
  /**
   * Enables and disables a view based on validation
   * 
   * @param contingent The contingent view
   * @param listener The associated listener
   */
  public void setViewAction(View contingent, ValidityListener listener)
  {
    // Each call adds another watcher; watchers from earlier calls stay active.
    addTextChangedListener(new EmailTextWatcher(contingent, listener));
  }
}
