/*
 * Turns the outcomes of a wall post into handler messages: success is logged and sent with what 0,
 * while each of the three failure kinds is logged with its exception and sent with what 1.
 */
package com.cysadex.calistoga.frontend.activate;

import android.os.Handler;
import android.os.Message;

import com.cysadex.calistoga.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class FacebookPostCallback implements com.a.a.j
{
  private FacebookPoster listener;
  private Handler handler;

  protected FacebookPostCallback(final FacebookPoster owner, final Handler newHandler)
  {
    listener = owner;
    handler = newHandler;
  }

  private void sendResult(final Object callBack)
  {
    // Message.obtain binds the message to the handler, so sendToTarget delivers it on that
    // handler's thread; the caller's state object travels along in obj.
    final Message msg = Message.obtain(handler);
    msg.what = 1;
    msg.obj = callBack;
    msg.sendToTarget();
  }

  @Override
  public final void a(final FileNotFoundException e, final Object state)
  {
    Logger.error("FacebookAdapter", "Post to Facebook wall failed", e);
    sendResult(state);
  }

  @Override
  public final void a(final IOException e, final Object state)
  {
    Logger.error("FacebookAdapter", "Post to Facebook wall failed", e);
    sendResult(state);
  }

  @Override
  public final void a(final Object state)
  {
    Logger.info("FacebookAdapter", "Facebook message successfully posted");
    final Message msg = Message.obtain(handler);
    msg.what = 0;
    msg.obj = state;
    // Success builds its message inline rather than through sendResult, which always uses what 1.
    msg.sendToTarget();
  }

  @Override
  public final void a(final MalformedURLException e, final Object state)
  {
    Logger.error("FacebookAdapter", "Post to Facebook wall failed", e);
    sendResult(state);
  }
}
