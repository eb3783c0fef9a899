package com.cysadex.calistoga.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows long toasts on this handler's thread.
 */
public final class ToastHandler extends Handler
{
    private final Context          context;

    public ToastHandler(final Context context)
    {
        // With no Looper given, the handler uses the creating thread's Looper, so it must be built
        // on a thread that has one.
        super();
        this.context = context;
    }


    public void showFormatted(final int resId, final Object... args)
    {
        // The resource is formatted with the given arguments before it is queued.
        showMessage(context.getString(resId, args));
    }


    public void showMessage(final String message)
    {
        Message msg = obtainMessage();
        msg.obj = message;

        sendMessage(msg);
    }


    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(final Message msg)
    {
        // obj must be a CharSequence; showMessage only ever queues a String.
        CharSequence s = (CharSequence)msg.obj;
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }
    
}
