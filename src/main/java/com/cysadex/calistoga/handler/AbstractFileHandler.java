/*
 * Receives an HTTP file response and checks its MIME type. An accepted body is streamed into a
 * fresh temp file while a CountingOutputStream reports progress for the request id. The finished
 * file is announced to the media scanner and then passed to the subclass's viewFile. Length
 * mismatches and write errors abort before viewFile, and analytics are recorded either way.
 * Subclasses can override the storage directory and temp-file naming, and use launchIntent, which
 * routes through the shared ServiceState2 pending intent when one is set.
 */
package com.cysadex.calistoga.handler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.http.CountingOutputStream;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.service.ServiceState2;
import com.cysadex.calistoga.settings.RemoteCapabilities;
import com.cysadex.calistoga.util.LocalFiles;
import com.cysadex.calistoga.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import org.apache.http.HttpEntity;
import org.json.JSONException;

/**
 * Abstract base class for handlers that receive files to be passed on to 
 * another application.
 */
public abstract class AbstractFileHandler implements FileHandler
{
    /**
     * Constructor.
     */
    public AbstractFileHandler(ServiceContext ctx)
    {
        this.service = ctx;
        // The ServiceState2 singleton is captured once here; launchIntent asks it for its current
        // PendingIntent on every call.
        this.intentRedirector = ServiceState2.getInstance();
    }

    // Child classes will need access to the call handler
    protected final ServiceContext service;
    private final ServiceState2 intentRedirector;

    /**
     * Overridable hook: every accepted download in handleResponse is written into the directory
     * returned here.
     */
    protected File getStorageDirectory(Context context)
    {
        return LocalFiles.getLocalFilesDir(context);
    }
    
    protected File createTempFile(File downloadDir, String mimeType)
    throws IOException
    {
        // File.createTempFile gives each download a unique name with the "alrodor" prefix and a
        // MIME-derived extension, so repeated downloads of one type don't overwrite each other.
        return File.createTempFile("alrodor", LocalFiles.getExtension(mimeType), downloadDir);
    }
    
    /**
     * Launch an Intent
     * @param intent the Intent to launch
     */
    protected final void launchIntent(Intent intent)
    {
        // Without a pending intent the intent is started directly from the service. Otherwise the
        // original intent is carried as the "com.alrodor.ORIG_INTENT" extra of an empty Intent
        // sent through the pending intent with result code 0.
        PendingIntent pendingIntent = intentRedirector.getPendingIntent();
        if (pendingIntent == null)
        {
            this.service.startActivity(intent);                    
        }
        else
        {
            try
            {
                pendingIntent.send(this.service, 0, 
                        new Intent().putExtra("com.alrodor.ORIG_INTENT", intent));
            }
            catch (PendingIntent.CanceledException e)
            {
                // A cancelled pending intent falls back to starting the intent directly.
                this.service.startActivity(intent);                    
            }
        }
    }
    
    /**
     * Subclasses implement viewFile() to make use of the downloaded file
     */    
    @Override
    abstract public void viewFile(Uri fileUri, String mimeType);
    
    protected final void notifyDownloaded(String filename, String mimeType)
    {
        new MediaScanClient(this.service, filename, mimeType);        
    }
    
    @Override
    public void handleResponse(HttpEntity entity, int requestId) throws IOException, JSONException
    {
        String mimeType = entity.getContentType().getValue();
        Logger.info("AbstractFileHandler", "new file for type " + mimeType);
        if (!isMimeTypeAllowed(mimeType))
        {
            Logger.warning("AbstractFileHandler", "Received file with disallowed " +
                                                  "mime type " + mimeType);
            // The body is drained but not saved, and the method returns normally without calling
            // viewFile.
            entity.consumeContent();
        }
        else 
        {
            File downloadDir = getStorageDirectory(this.service);
            File downloadFile;
            downloadFile = createTempFile(downloadDir, mimeType);
            
            Logger.debug("AbstractFileHandler", "writing file " + downloadFile.getAbsolutePath());
            FileOutputStream tempStream = new FileOutputStream(downloadFile);
            // HttpEntity reports -1 for an unknown length, which turns the completeness check
            // below off.
            long contentLength = entity.getContentLength();
            Logger.verbose("AbstractFileHandler", "stream length is " + contentLength);
            CountingOutputStream outputStream = 
                            new CountingOutputStream(this.service, tempStream, contentLength, requestId);
            long startMillis = SystemClock.elapsedRealtime();
            boolean success = false;
            boolean cancelled = false;
            try
            {
                entity.writeTo(outputStream);
                // success is set before the length check. If that check throws, the catch resets
                // it to false, because InterruptedIOException is an IOException.
                success = true;
                // Example: a contentLength of 1000 with only 600 bytes counted means the stream
                // stopped early. The partial file is deleted and the download is reported as
                // cancelled.
                if (contentLength != -1 && outputStream.getCount() != contentLength)
                {
                    Logger.warning("AbstractFileHandler", "not all of file written");
                    downloadFile.delete();
                    cancelled = true;
                    throw new InterruptedIOException("download cancelled");
                }
            } 
            catch (IOException ie)
            {
                // Every IOException, including the length mismatch above, goes through onError
                // before being rethrown.
                outputStream.onError(ie);
                success = false;
                throw ie;
            }
            finally
            {
                // Runs on success and failure alike, so each attempt is tracked with its elapsed
                // milliseconds.
                long endMillis = SystemClock.elapsedRealtime();
                Analytics.track("File downloaded", 
                                "download bytes", contentLength,
                                "written", outputStream.getCount(),
                                "canceled", cancelled,
                                "success", success,
                                "msec", (endMillis - startMillis));
                outputStream.close();
            }
                
            Logger.debug("AbstractFileHandler", "file written");
            Uri fileUri = Uri.fromFile(downloadFile);
            notifyDownloaded(downloadFile.getAbsolutePath(), mimeType);
            viewFile(fileUri, mimeType);
        }
    }
    
    protected void clearProgress()
    {
        AlertPlayer.playAlert(this.service);
    }

    protected final boolean isMimeTypeAllowed(String mimeType)
    {
        // Any one of three conditions admits a type: the isAuthContacts check, membership in
        // AllowedMimeTypes, or the legacy Android capability. Otherwise handleResponse discards
        // the body.
        return ContactDetails.isAuthContacts(service) || 
                AllowedMimeTypes.isMimeTypeAllowed(mimeType) ||
                RemoteCapabilities.getInstance().isLegacyAndroid();
    }

}
