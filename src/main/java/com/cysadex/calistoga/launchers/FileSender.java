/*
 * Sends a content URI to NetService as a SEND_FILE service intent after measuring it through the
 * content resolver. send() reports through hooks: onSendStarted() just before the service starts,
 * or showError() and onSendFailed() for a missing or oversized file. A null URI gets only
 * onSendFailed().
 */
package com.cysadex.calistoga.launchers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;

import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.FileNotFoundException;

public abstract class FileSender {
    
    private final Context context;
    
    public FileSender(Context context) {
        this.context = context;
    }
    
    public final void send(Uri contentUri, String mimeType, boolean direct, Bundle preselectedPeople) {
        if (contentUri != null) {

            // Files larger than 10 MB are not sent, so check how big the file is.
            long fileSize = getFileSize(contentUri);
            // -1 means the descriptor could not be opened, or its length was reported as unknown.
            if (fileSize == -1) {
                showError(R.string.error_file_not_found);
                onSendFailed();
            } else if (fileSize <= 10485760L) {
                Intent intent = new Intent(context, NetService.class);
                // The preselected extras are copied first, then the action, data and type are set.
                if (preselectedPeople != null) {
                    intent.putExtras(preselectedPeople);
                }
                intent.setAction("com.alrodor.SEND_FILE");
                intent.setDataAndType(contentUri, mimeType);

                // Tell the sub-class that we've started the send, so that it
                // can do any button-specific work.
                onSendStarted(contentUri, mimeType, direct);                    

                context.startService(intent);
            } else {
                Logger.info("FileSender", "file too big");
                showError(R.string.error_file_too_large);
                onSendFailed();
            }
        } else {
            onSendFailed();
        }
    }
    
    /**
     * Opens a read descriptor only to read its length. AssetFileDescriptor reports an unknown
     * length as -1, which send() treats like a missing file.
     */
    private long getFileSize(Uri contentUri) {
        long fileSize = -1;

        AssetFileDescriptor afd = null;

        try {
            ContentResolver cr = context.getContentResolver();
            afd = cr.openAssetFileDescriptor(contentUri, "r");
            fileSize = afd.getLength();
        } catch(FileNotFoundException fne) {
            Logger.error("FileSender", "could not find file " + contentUri, fne);
        } finally {
            // Close failures are ignored because the size has already been read.
            if(afd != null) {
                try {
                    afd.close();
                } catch(Exception e) {
                }
            }
        }

        return fileSize;
    }
 

    protected abstract void showError(int resId);
    protected abstract void onSendFailed();
    protected abstract void onSendStarted(Uri contentUri, String mimeType, boolean direct);

}
