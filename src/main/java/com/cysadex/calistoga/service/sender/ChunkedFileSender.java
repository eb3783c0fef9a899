package com.cysadex.calistoga.service.sender;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.cysadex.calistoga.http.ProgressInputStream;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.service.net.NetworkException;
import com.cysadex.calistoga.util.FileUtils;
import com.cysadex.calistoga.util.Logger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * A special file sender which sends the file in chunks.
 */
public final class ChunkedFileSender extends AbstractSender {
    ChunkedFileSender(ServiceContext service) {
        super(service);
    }

    /**
     * The sequence is advanced per chunk inside doSend, not once per send.
     */
    @Override
    protected void beforeSend() {
        // Work out the sequence per chunk, not per send!
    }

    @Override
    protected boolean doSend(String service, String msgId, Intent intent) throws Exception {
        ContentResolver contentResolver = this.service.getContentResolver();
        Uri uri = intent.getData();
        String mimeType = intent.resolveType(contentResolver);
        String leafName = uri.getLastPathSegment();
        boolean deleteFile = intent.getBooleanExtra("delete_file", false);
        ProgressInputStream ins = null;

        try {
            AssetFileDescriptor afd = contentResolver.openAssetFileDescriptor(uri, "r");
            long fileLength = afd.getLength();

            Logger.verbose("ChunkedFileSender", "send URI " + uri + " " + mimeType + " length: " + fileLength);

            FileInputStream inStream = afd.createInputStream();
            ins = new ProgressInputStream(this.service, inStream, fileLength);

            // Chunks are 10240 bytes. All chunks are read in order from the single stream ins, so
            // each ChunkedInputStream continues where the previous one stopped.
            ChunkInfo info = new ChunkInfo(leafName, mimeType, fileLength, 0, 10240);
            try {
                while (info.hasMore()) {
                    Exception postException = null;

                    // Increment sequence count for this chunk.
                    tracker.incrementSequence();

                    int maxTries = 3;
                    ChunkedInputStream chunkedStream = new ChunkedInputStream(info, ins);
                    int streamlen = chunkedStream.getTotalLength();
                    // The buffer holds the whole chunk, so mark and reset can replay it on a
                    // retry. ins has already moved past those bytes and cannot supply them again.
                    BufferedInputStream bis = new BufferedInputStream(chunkedStream, streamlen);
                    for (int attemptsSoFar = 0; attemptsSoFar < maxTries; attemptsSoFar++) {
                        try {
                            bis.mark(streamlen);
                            tracker.postStream(service, msgId, "x-alrodor/com.alrodor.chunkedfile", bis, streamlen);
                            // The chunk advances only after a successful post, so a retried chunk
                            // keeps the same start.
                            info.advance();
                            bis.close();
                            postException = null;
                            break;
                        } catch (NetworkException e) {
                            // The request failed for some reason that isn't worth retrying.
                            Logger.error("ChunkedFileSender", "non-retry exception", e);
                            ins.setError(e);
                            throw e;
                        } catch (SocketTimeoutException e) {
                            // ignore, we retry on timeout
                            postException = e;
                        } catch (ConnectTimeoutException e) {
                            postException = e;
                        } catch (InterruptedIOException e) {
                            // Ignore, most likely the end user has cancelled the operation.
                            Logger.warning("ChunkedFileSender", "User has cancelled", e);
                            ins.setError(e);
                            // The loop goes on after a cancel. The next pass posts a header-only
                            // chunk flagged as cancelled, and advance then marks the transfer
                            // finished.
                            info.cancel();
                            postException = null;
                            break;
                        } catch (IOException e) {
                            // maybe we can recover from this, log and continue
                            postException = e;
                            Logger.verbose("ChunkedFileSender", "Hit IOException, may retry", postException);
                        }
                        // Rewinds to the mark, the start of the header, for the next attempt.
                        bis.reset();
                    }
                    bis.close();

                    // After three retryable failures the last exception is thrown and the
                    // remaining chunks are abandoned.
                    if (postException != null) {
                        // Give up.
                        Logger.error("ChunkedFileSender", "Retries exceeded", postException);
                        throw postException;
                    }
                }
            } finally {
                ins.close();
            }
            // A cancelled transfer returns false, which fires onError. The file is still deleted
            // if delete_file is set.
            return !info.isCancelled();
        } finally {
            if (deleteFile) {
                FileUtils.deleteFile(uri);
            }
        }
    }
}
