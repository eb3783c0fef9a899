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

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * A special file sender which posts the raw contents of a file stream
 * as the body of an HTTP POST.
 */
public final class FileSender extends AbstractSender {

    public FileSender(ServiceContext service) {
        super(service);
    }

    @Override
    public boolean doSend(String service, String msgId, Intent intent) throws Exception {
        final int maxTries = 3;
        ContentResolver contentResolver = this.service.getContentResolver();
        Uri uri = intent.getData();
        String mimeType = intent.resolveType(contentResolver);
        boolean deleteFile = intent.getBooleanExtra("delete_file", false);
        ProgressInputStream progressInputStream = null;

        Logger.verbose("FileSender", "send URI " + uri + " " + mimeType);

        try {
            Exception postException = null;
            // Each attempt reopens the file, so a retry sends from byte 0. A stream consumed by a
            // failed post cannot be rewound.
            for (int attemptsSoFar = 0; attemptsSoFar < maxTries; attemptsSoFar++) {
                AssetFileDescriptor afd = contentResolver.openAssetFileDescriptor(uri, "r");
                long fileLength = afd.getLength();
                FileInputStream inStream = afd.createInputStream();

                progressInputStream = new ProgressInputStream(this.service, inStream, fileLength);

                try {
                    tracker.postStream(service, msgId, mimeType, progressInputStream, fileLength);
                    postException = null;
                    break;

                } catch (NetworkException e) {
                    // The request failed for some reason that isn't worth retrying.
                    progressInputStream.setError(e);
                    // A NetworkException ends the send without a retry. The finally block still
                    // closes the stream.
                    throw e;

                } catch (SocketTimeoutException e) {
                    // ignore, we retry on timeout
                    postException = e;
                } catch (ConnectTimeoutException e) {
                    postException = e;
                } catch (InterruptedIOException e) {
                    // Ignore, most likely the end user has cancelled the operation.
                    progressInputStream.setError(e);
                    throw e;
                } catch (IOException e) {
                    // maybe we can recover from this
                    postException = e;
                    progressInputStream.setError(postException);
                } finally {
                    // The stream is closed after every attempt, whether it succeeded or failed.
                    progressInputStream.close();
                }
            }

            if (postException != null) {
                // Thrown only after all three attempts fail. The cast holds because only
                // IOExceptions are stored.
                throw (IOException) postException;
            }

            return true;
        } finally {
            // The file is deleted whenever delete_file is set, even if the send failed or was
            // interrupted.
            if (deleteFile) {
                FileUtils.deleteFile(uri);
            }
        }
    }
}
