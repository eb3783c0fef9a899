package com.cysadex.calistoga.http;

import android.content.Context;

import com.cysadex.calistoga.service.smssend.SmsSendNotifier;

/**
 * Helper class to manage progress notifications.
 *
 * The basic usage of this class is be to construct it with the total number of bytes expected,
 * add bytes to it as they arrive, and ensure completion.
 */
public final class SmsSendProgressHelper extends ProgressHelper
{
  private final SmsSendNotifier smsSender;

  /**
   * The base constructor calls onStart before smsSender is assigned, so the first progress is sent
   * here instead.
   */
  public SmsSendProgressHelper(final Context context, final long total, final SmsSendNotifier smsSender)
  {
    super(context, total);
    this.smsSender = smsSender;
    notifyProgress();
  }

  @Override
  protected void onStart()
  {
    // Does nothing: the notifier is not set yet when the base constructor calls this.
    // The constructor sends the first progress itself.
  }

  @Override
  protected void onError(Exception e)
  {
    // An error is reported as zero maximum and zero progress.
    smsSender.setProgress(0, 0);
  }

  @Override
  protected void notifyProgress()
  {
    // Both values are narrowed to int.
    smsSender.setProgress((int) this.getMaximum(), (int) this.getProgress());
  }
}
