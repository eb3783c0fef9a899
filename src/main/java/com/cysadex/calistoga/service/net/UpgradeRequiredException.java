/*
 * Exception for status 499 whose message is looked up from resources only when getLocalizedMessage
 * is called; nothing is passed to the superclass, so getMessage() returns null.
 */
package com.cysadex.calistoga.service.net;

import android.content.Context;

import com.alrodor.client.R;

/** Raised when the server indicates that the software is out of date. */
public final class UpgradeRequiredException extends NetworkException {

  /** Context needed to get the error message. */
  private final Context context;

  /**
   * Creates a new instance of {@link UpgradeRequiredException}.
   *
   * @param context Context needed to get the error message.
   */
  public UpgradeRequiredException(Context context) {
    this.context = context;
  }

  /** Returns a human readable message about the required upgrade. */
  @Override
  public String getLocalizedMessage() {
    return context.getString(R.string.error_upgrade_required);
  }
}
