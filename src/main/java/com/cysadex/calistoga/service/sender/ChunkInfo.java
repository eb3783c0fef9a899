package com.cysadex.calistoga.service.sender;

import com.cysadex.calistoga.util.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Tracks the position within a file sent in fixed-size chunks. length is the size of the current
 * chunk.
 */
public final class ChunkInfo {
  private final String filename;
  private final long fileLength;
  private final String mimeType;
  private long start;
  private int length;
  private boolean cancelled;
  private boolean finished;

  public ChunkInfo(String filename, String mimetype, long filelength,
      long start, int length) {
    this.filename = filename;
    this.mimeType = mimetype;
    this.fileLength = filelength;
    this.start = start;
    // The first chunk is clamped to the bytes remaining. For example, a 4000-byte file with start
    // 0 and length 10240 gives a length of 4000.
    this.length = (int) Math.min(length, this.fileLength - this.start);
    Logger.verbose("ChunkInfo", this.filename + " " + this.mimeType);
    Logger.verbose("ChunkInfo", "Chunk " + this.start + ":" + (this.start + this.length) + " "
        + this.fileLength);
  }

  public String toJson() throws JSONException {
    JSONStringer json = new JSONStringer().object()
        .key("filename").value(filename)
        .key("mimetype").value(mimeType)
        .key("filelength").value(fileLength)
        .key("start").value(start)
        .key("length").value(getLength());
    if (cancelled) {
      json = json.key("cancelled").value(true);
    }
    json = json.endObject();
    return json.toString();
  }

  public String getFilename() {
    return filename;
  }

  public long getFileLength() {
    return fileLength;
  }

  public String getMimeType() {
    return mimeType;
  }

  /**
   * A cancelled chunk reports 0, so only its header is sent, and that header carries "cancelled":
   * true.
   */
  public int getLength() {
    return cancelled ? 0 : length;
  }

  public long getStart() {
    return start;
  }

  /**
   * For example, file 25000, start 10240 and length 10240 give start 20480 and length 4520. After
   * a cancel, this marks the transfer finished.
   */
  public void advance() {
    start += length;
    length = (int) Math.min(length, fileLength - start);
    if (cancelled) {
      finished = true;
    } else {
      Logger.verbose("ChunkInfo", "Chunk " + start + ":" + (start + length) + " " + fileLength);
    }
  }

  public void cancel() {
    cancelled = true;
  }

  /**
   * This is false straight away for an empty file, and after any advance that follows a cancel.
   */
  public boolean hasMore() {
    return (start < fileLength) && !finished;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
