package com.cysadex.calistoga.http;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

/*
 * CountingOutputStream is an OutputStream which delegates all of the operations to a contained
 * OutputStream, counts the bytes written and (via a DownloadProgressHelper) reports how much data
 * has been written so far.
 */
public final class CountingOutputStream extends OutputStream {

    private final ProgressHelper progressHelper;
    private final OutputStream stream;

    /**
     * Progress from this stream is broadcast as download progress with the given sequence number.
     */
    public CountingOutputStream(final Context context, final OutputStream stream, final long total,
                                final int requestId)
    {
        this.stream = stream;
        this.progressHelper = new DownloadProgressHelper(context, total, requestId);
    }

    public final long getCount()
    {
        return progressHelper.getBytesDone();
    }

    /**
     * Marks the helper finished, so close() sends no completion.
     */
    public final void onError(Exception e)
    {
        progressHelper.fail(e);
    }

    @Override public final void write(int oneByte) throws IOException
    {
        stream.write(oneByte);
        progressHelper.addProgress(1);
    }
    @Override public final void write(byte[] buffer, int offset, int length) throws IOException
    {
        stream.write(buffer, offset, length);
        progressHelper.addProgress(length);
    }
    @Override public final void flush() throws IOException {
        stream.flush(); }
    /**
     * Closes the contained stream and reports the transfer complete.
     */
    @Override public final void close() throws IOException
    {
        stream.close();
        progressHelper.complete();
    }
}
