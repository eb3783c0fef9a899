/*
 * Reassembles one file delivered as a series of HTTP responses, each made of a 4-byte length, a
 * JSON chunk description and the chunk's bytes. handleResponse parses the header and starts a new
 * download when the filename changes, but only from offset 0. It rejects gaps and calls writeChunk
 * to write the payload at its offset. When bytesWritten reaches the announced length, the file
 * goes to the call handler's handler for its MIME type. The in-progress file's state is shared
 * across calls, and clearPartialFile discards it on any cancel, gap or invalid name.
 */
package com.cysadex.calistoga.handler;

import android.net.Uri;
import android.os.SystemClock;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.http.DownloadProgressHelper;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.service.sender.ChunkInfo;
import com.cysadex.calistoga.util.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles file responses when file is delivered in chunks.
 */
public final class ChunkedFileHandler extends AbstractFileHandler
{
    /**
     * Constructor.
     */
    public ChunkedFileHandler(ServiceContext service)
    {
        super(service);
    }

    /**
     * Gets the MIME type that is handled by this handler.
     * 
     * @return The MIME type supported by this handler.
     */
    @Override
    public String getMimeType()
    {
        return "x-alrodor/com.alrodor.chunkedfile";
    }

    /**
     * Handlers will pass a file to viewFile. This handler is always receiving a
     * file so won't need to implement this.
     * 
     * @param fileUri The URI of the file to pass to the handler
     * @param mimeType The MIME type of the file.
     */
    @Override
    public void viewFile(Uri fileUri, String mimeType)
    {
        // Not implemented
        Logger.warning("ChunkedFileHandler", "viewFile should not be called!");
    }
        
    /**
     *  Cancels the reception of a possible file for the request specified.
     *  @param fileNamePattern The filename which receipt should be cancelled.
     */
    public void cancelReceive(String fileNamePattern)
    {
        // Each volatile field is read once into a local, so the comparison and both cancellations
        // use one snapshot even if handleResponse updates the fields meanwhile.
        String downloadingName = fileName;
        int requestId = this.requestId;
        
        Logger.verbose("ChunkedFileHandler", "cancelReceive" + fileNamePattern + " " + downloadingName + ":" + requestId);
        // The name is matched by exact string equality with the file currently downloading; a null
        // argument throws NullPointerException.
        if (fileNamePattern.equals(downloadingName))
        {
            // Cancel the receiving of both the payload (requestId) and the chunk info (requestId+1)
            service.getHttpLayer().cancelReceive(requestId);
            service.getHttpLayer().cancelReceive(requestId + 1);
        }
    }
        
    /**
     * Append a chunk of a file
     * @param chunkInfo the chunk information
     * @param inputStream contains the chunk of data
     * @param requestId used to track progress
     */
    private void writeChunk(ChunkInfo chunkInfo, InputStream inputStream, int requestId) throws IOException
    {
        // Only called after handleResponse has checked that the chunk starts at or before
        // bytesWritten.
        long filePos = chunkInfo.getStart();
                
        long endBytes = 0;
        long endMillis = 0;
        boolean cancelled = false;
        boolean success = false;
        RandomAccessFile downloadFile = new RandomAccessFile(file, "rw");
        try
        {        
            if (filePos < bytesWritten)
            {
                Logger.warning("ChunkedFileHandler", "Chunk starts before end of current downloaded file start: " + filePos + " length:" + bytesWritten);
            }
            // Truncating to the chunk start drops anything past it, so a repeated chunk overwrites
            // data rather than duplicating it. Example: with 8192 bytes on disk, a chunk at 4096
            // leaves 4096 bytes before the write begins.
            downloadFile.setLength(filePos);
            downloadFile.seek(filePos);
            bytesWritten = filePos;
            progress.setProgress(bytesWritten);
            progress.begin(fileName, requestId);
            
            byte[] data = new byte[4096];
            int dataLength;
            
            // Copies in 4096-byte blocks until the stream ends, advancing bytesWritten and
            // progress together.
            while ((dataLength = inputStream.read(data)) != -1)
            {
                downloadFile.write(data, 0, dataLength);
                progress.addProgress(dataLength);
                bytesWritten += dataLength;
            }
            
            // Example: a start of 4096 and a length of 4096 require bytesWritten to be 8192 at end
            // of stream. Fewer bytes means the stream was cut short, and this is treated as a
            // cancel.
            if (bytesWritten != filePos+chunkInfo.getLength())
            {
                Logger.warning("ChunkedFileHandler", "lengths don't add up - assume user cancelled");
                throw new InterruptedIOException("download cancelled");
            }
            success = true;
        }
        catch (SocketTimeoutException ste)
        {
            // Timeouts are passed on without counting as a cancel
            throw ste;
        }
        catch (ConnectTimeoutException cte)
        {
            throw cte;
        }
        catch (InterruptedIOException ie)
        {
            // Reached by the length mismatch and other interrupts. Timeouts are caught first
            // because both timeout types are InterruptedIOException subclasses and would otherwise
            // count as cancels.
            cancelled = true;
            throw ie;
        }
        finally 
        {
            endMillis = SystemClock.elapsedRealtime();
            endBytes = service.getNetworkTracker().getRxBytes();
            // Analytics fire only when the network tracker shows bytes received since
            // handleResponse recorded startBytes. The chunk number counts from firstChunk: for
            // example, firstChunk 7 with requestId 9 gives chunk 3.
            if (endBytes - startBytes > 0)
            {
                Analytics.track("File downloaded", 
                                "download bytes", endBytes - startBytes,
                                "written", progress.getBytesDone() - filePos,
                                "canceled", cancelled,
                                "success", success,
                                "msec", (endMillis - startMillis),
                                "chunk number", (1 + requestId - firstChunk));
            }
            downloadFile.close();
        }
        
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as "files2" from matching a directory named "files".
     */
    private static boolean isWithinDirectory(File dir, File candidate) throws IOException
    {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator))
        {
            dirPath += File.separator;
        }
        return candidate.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Completes and forgets the progress helper, deletes the partial file and clears fileName, so
     * the next chunk must start a fresh file at offset 0.
     */
    private void clearPartialFile()
    {
        if (progress != null)
        {
            progress.complete();
            progress = null;
        }
        if (file != null)
        {
            file.delete();
            file = null;
        }
        fileName = null;
    }

    // Only support single downloading file at once - but we should still cope with a second being 
    // added - so track requestId (which comes first)
    private volatile String fileName;
    private volatile int requestId;
    
    /**
     * Per-download state, changed only in handleResponse, writeChunk and clearPartialFile.
     * bytesWritten is the next expected offset and fileLength the announced total.
     */
    private File file;
    private String mimeType;
    private long bytesWritten;
    private long fileLength;
    private long startBytes;
    private long startMillis;
    private DownloadProgressHelper progress;
    /**
     * Request id of the chunk that started the current file; it is used only to number chunks in
     * analytics.
     */
    private int firstChunk; 
        
    @Override
    public void handleResponse(HttpEntity entity, int requestId) throws IOException, JSONException
    {
        InputStream content = null;
        
        startBytes = service.getNetworkTracker().getRxBytes();
        startMillis = SystemClock.elapsedRealtime();
        // Stored before parsing, so cancelReceive can target this request while its body is still
        // arriving.
        this.requestId = requestId;
        try
        {
            ChunkInfo chunkInfo = null;
            
            try
            {
                content = entity.getContent();

                // 4-byte big-endian length of the JSON chunk info that follows
                int metaLength = 0;
                byte lenBytes[] = new byte[4];
                new DataInputStream(content).readFully(lenBytes);
                // Each byte is masked with 0xff to undo sign extension, and the four are assembled
                // big-endian: 00 00 01 2C gives 300. A first byte of 0x80 or above yields a
                // negative length, and the array allocation below then throws.
                metaLength = lenBytes[0] & 0xff;
                metaLength <<= 8;
                metaLength += lenBytes[1] & 0xff;
                metaLength <<= 8;
                metaLength += lenBytes[2] & 0xff;
                metaLength <<= 8;
                metaLength += lenBytes[3] & 0xff;
        
                byte jsonBytes[] = new byte[metaLength];
                // DataInputStream adds no buffering, so the two wrappers consume exactly 4 bytes
                // and then metaLength bytes. This leaves content at the payload for writeChunk; a
                // short stream throws EOFException.
                new DataInputStream(content).readFully(jsonBytes);
                String theJson = new String(jsonBytes, "UTF-8");
                Logger.verbose("ChunkInfo", "fromJson " + theJson);
            
                JSONObject chunkObj = new JSONObject(theJson);
                chunkInfo = new ChunkInfo(chunkObj.getString("filename"),
                                          chunkObj.getString("mimetype"),
                                          chunkObj.getLong("filelength"), 
                                          chunkObj.getLong("start"), 
                                          chunkObj.getInt("length"));
                if (chunkObj.optBoolean("cancelled"))
                {
                    chunkInfo.cancel();
                }
                
                mimeType = chunkInfo.getMimeType();
                if (!isMimeTypeAllowed(mimeType))
                {
                    Logger.warning("ChunkedFileHandler", "Received file with disallowed " +
                                                  "mime type " + chunkInfo.getMimeType());
                    // The body is drained and the response ignored without touching download
                    // state; the outer finally still closes content.
                    entity.consumeContent();
                    return;
                }
                
                // A null fileName, as on the first chunk, never equals the chunk's name, so this
                // path starts a new download.
                if (!chunkInfo.getFilename().equals(fileName))
                {
                    // Aiming for strictly sequential downloads
                    if (fileName != null)
                    {
                        Logger.warning("ChunkedFileHandler", "Previous file download unfinished");
                        clearPartialFile();
                    }
                    // Only start a new download if the chunk isn't cancelled and is from the 
                    // start of the file.
                    if (chunkInfo.getStart() != 0 || chunkInfo.isCancelled())
                    {
                        throw new InterruptedIOException("New file doesn't start at the begining");
                    }
        
                    firstChunk = requestId;
                    fileName = chunkInfo.getFilename();
                    fileLength = chunkInfo.getFileLength();
                    bytesWritten = 0;
                    // Because file is nulled before the name is validated, a rejected name leaves
                    // nothing for clearPartialFile to delete.
                    file = null;
                    Logger.info("ChunkedFileHandler", "start new file " + fileName  + " " + fileLength);
                    progress = new DownloadProgressHelper(service, fileLength, requestId);
                    
                    File downloadDir = getStorageDirectory(service);
                    File downloadFile;
                    downloadFile = new File(downloadDir, fileName);
                    // A filename such as "../x" resolves outside the storage directory and aborts
                    // the download.
                    if (!isWithinDirectory(downloadDir, downloadFile))
                    {
                        Logger.warning("ChunkedFileHandler", "File name outside download directory: " + fileName);
                        throw new InterruptedIOException("Invalid file name");
                    }
                    // A leftover file with the same name is removed; the first writeChunk then
                    // recreates it through RandomAccessFile's "rw" mode.
                    if (downloadFile.exists())
                    {
                        Logger.warning("ChunkedFileHandler", "File already exists - delete existing file");
                        downloadFile.delete();
                    }
                    file = downloadFile;
                    Logger.debug("ChunkedFileHandler", "writing file " + file.getAbsolutePath());
                }
    
                // A cancel flag on a chunk of the file in progress ends that download, and the
                // handler below deletes the partial file.
                if (chunkInfo.isCancelled())
                {
                    throw new InterruptedIOException("transfer cancelled");
                }
                
                // Example: with 4096 bytes written, a chunk starting at 8192 means a chunk was
                // lost, so the whole download is dropped. Chunks starting at or below 4096 are
                // accepted.
                if (chunkInfo.getStart() > bytesWritten)
                {
                    throw new InterruptedIOException("Chunk missing, current length " + bytesWritten + " chunk starts at " + chunkInfo.getStart());
                }
    
                writeChunk(chunkInfo, content, requestId);
                
                // Completion requires exact equality with the announced length, so a zero-length
                // file completes on its first, empty chunk.
                if (bytesWritten == fileLength)
                {
                    Logger.verbose("ChunkedFileHandler", "onFileComplete");
                    Uri fileUri = Uri.fromFile(file);
                    
                    notifyDownloaded(file.getAbsolutePath(), mimeType);
                    // The file goes to whichever handler the call handler has for the MIME type,
                    // not to this class's own viewFile.
                    FileHandler handler = service.getCallHandler().getHandler(mimeType);
                    handler.viewFile(fileUri, mimeType);
                        
                    file = null;
                    fileName = null;
                }
            }
            catch (SocketTimeoutException ste)
            {
                // Timeouts are passed on without dropping the partial file
                throw ste;
            }
            catch (ConnectTimeoutException cte)
            {
                // Timeouts keep fileName, file and bytesWritten, so a later chunk of the same file
                // can continue from bytesWritten.
                throw cte;
            }
            catch (InterruptedIOException ie)
            {
                // Clearly can't recover if the transfer is cancelled
                Logger.verbose("ChunkedFileHandler", "InterruptedIO - drop following chunks");
                clearPartialFile();
                throw ie;
            }
        }
        finally
        {
            // Runs on every path, including the early return for a disallowed type.
            if (content != null)
            {
                content.close();
            }
        }
    }

}
