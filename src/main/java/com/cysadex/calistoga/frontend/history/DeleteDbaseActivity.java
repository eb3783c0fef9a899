/*
 * Has no layout of its own. It only shows the confirmation dialog with a fixed title, and the
 * listener deletes the database and closes this activity.
 */
package com.cysadex.calistoga.frontend.history;

import android.app.Activity;
import android.os.Bundle;

public class DeleteDbaseActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ConfirmContactDeleteDialog log = new ConfirmContactDeleteDialog(this, "DELETE ENTIRE DATABASE",
                                    new DatabaseDeleteListener(this, this));
    log.show();
  }
    
}
