package com.cysadex.calistoga.service.sender;

import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * An input stream that serves one chunk of a source stream, preceded by a
 * length-prefixed JSON header describing the chunk.
 */
public final class ChunkedInputStream extends InputStream {
    private final ChunkInfo chunkInfo;
    private final InputStream body;

    private final byte[] header;
    private int readPosition;
    private int bodyBytesRead;

    public ChunkedInputStream(ChunkInfo chunkInfo, InputStream body) {
        this.chunkInfo = chunkInfo;
        this.body = body;
        this.header = buildHeader();
    }

    /**
     * Header layout is a 4-byte big-endian length and then the UTF-8 JSON. For example, 300 bytes
     * of JSON give the prefix bytes 0x00 0x00 0x01 0x2C, so the header is 304 bytes in all.
     */
    private byte[] buildHeader() {
        byte[] jsonData = null;
        byte[] result = null;
        try {
            jsonData = chunkInfo.toJson().getBytes("UTF-8");
            result = new byte[jsonData.length + 4];
            int datalen = jsonData.length;
            result[0] = (byte) (datalen >> 24);
            result[1] = (byte) (datalen >> 16);
            result[2] = (byte) (datalen >> 8);
            result[3] = (byte) datalen;
            System.arraycopy(jsonData, 0, result, 4, jsonData.length);
        } catch (UnsupportedEncodingException e) {
            Logger.error("ChunkedInputStream", "Really shouldn't happen!", e);
        } catch (JSONException e) {
            Logger.error("ChunkedInputStream", "Really shouldn't happen!", e);
        }
        return result;
    }

    /**
     * This is the header plus the chunk body. A cancelled chunk reports a body length of 0, so the
     * total is the header alone.
     */
    public int getTotalLength() {
        return header.length + chunkInfo.getLength();
    }

    /** Reads a single byte from the concatenation of the two streams. */
    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        if (read(b, 0, 1) != -1) {
            return b[0] & 0xFF;
        }
        return -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = -1;
        // The header is served first. A single call never mixes header and body bytes, so a call
        // may return fewer than len bytes.
        if (readPosition < header.length) {
            bytesRead = Math.min(len, header.length - readPosition);
            System.arraycopy(header, readPosition, b, off, bytesRead);
            readPosition += bytesRead;
        } else if (bodyBytesRead < chunkInfo.getLength()) {
            // The read is capped at this chunk's length so it never consumes bytes that belong to
            // the next chunk of the shared source stream.
            int requestedLength = Math.min(len, chunkInfo.getLength() - bodyBytesRead);
            bytesRead = body.read(b, off, requestedLength);
            bodyBytesRead += bytesRead;
        }
        // Returns -1 once both the header and the chunk body are exhausted.
        return bytesRead;
    }
}
