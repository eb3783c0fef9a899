package com.cysadex.calistoga.frontend.activate;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler
{
  private FacebookPoster listener;

  ResultHandler(final FacebookPoster adapter)
  {
    this.listener = adapter;
  }

  /**
   * Expects obj to be a ResultCallback and passes what, the outcome code, to its onResult; any
   * other obj type throws.
   */
  @Override
  public final void handleMessage(final Message message)
  {
    ((ResultCallback) message.obj).onResult(message.what);
  }
}
