package com.cysadex.calistoga.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/*
 * ProgressInputStream is an InputStream which delegates all of the operations to a contained
 * InputStream but which also (via the contained ProgressHelper) reports how much data has been
 * read so far.
 */
public final class ProgressInputStream extends InputStream {

    private final ProgressHelper progressHelper;
    private final InputStream stream;

    /**
     * Progress from this stream is broadcast as upload progress with no sequence number.
     */
    public ProgressInputStream(final Context context, final InputStream stream, final long total) 
    {
        this.stream = stream;
        this.progressHelper = new UploadProgressHelper(context, total);
    }
    
    public ProgressInputStream(final ProgressHelper helper, final InputStream stream) 
    {
        this.stream = stream;
        this.progressHelper = helper;
    }

    /**
     * Marks the helper finished, so a later complete() sends nothing.
     */
    public final void setError(Exception e)
    {
        progressHelper.fail(e);
    }

    @Override public final int available() throws IOException {
        return stream.available(); }
    @Override public final void close() throws IOException {
        stream.close(); }
    @Override public final void mark(final int readlimit) {
        stream.mark(readlimit); }
    @Override public final boolean markSupported() {
        return stream.markSupported(); }
    @Override public final int read() throws IOException
    {
      int value = stream.read();
      // End of stream (-1) is not progress.
      if (value != -1)
      {
        progressHelper.addProgress(1);
      }
      return value;
    }
    @Override public final int read(byte[] buffer) throws IOException {
        // Goes through the three-argument read so each byte is counted once.
        return read(buffer, 0, buffer.length); }
    @Override public final int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
    {
      int read = stream.read(buffer, byteOffset, byteCount);
      // End of stream (-1) is not progress.
      if (read > 0)
      {
        progressHelper.addProgress(read);
      }
      return read;
    }
    /**
     * Progress is not rolled back, so bytes read again after reset are counted twice.
     */
    @Override public final synchronized void reset() throws IOException {
        stream.reset(); }
    /**
     * Skipped bytes are not counted as progress.
     */
    @Override public final long skip(long byteCount) throws IOException {
        return stream.skip(byteCount); }
}
