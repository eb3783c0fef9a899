/*
 * Wraps an HTTP entity and serves its body gzip-compressed, computing the compressed bytes once
 * and caching them. getContent, getContentLength and writeTo all call compressContent first, so
 * whichever runs first does the compression and later calls reuse the same array. Because of that
 * cache the entity can report itself repeatable.
 */
package com.cysadex.calistoga.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.message.BasicHeader;

/**
 * Entity that compresses another entity.
 */
public final class GzipCompressingEntity extends HttpEntityWrapper {
    private static final Header contentEncodingHeader =
        new BasicHeader("Content-Encoding", "gzip");

    private byte[] compressedContent;

    public GzipCompressingEntity(final HttpEntity wrapped) {
        super(wrapped);
    }

    private void compressContent() throws IOException {
        // The null check makes compression run once, so the wrapped entity is written only a
        // single time.
        if (compressedContent == null) {
            ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutput = new GZIPOutputStream(arrayOutput);
            wrappedEntity.writeTo(gzipOutput);
            gzipOutput.flush();
            // Closing the gzip stream writes its trailer, so the array is taken only after close
            // and holds a complete gzip stream.
            gzipOutput.close();
            compressedContent = arrayOutput.toByteArray();
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        compressContent();
        return new ByteArrayInputStream(compressedContent);
    }

    @Override
    public Header getContentEncoding() {
        return contentEncodingHeader;
    }

    @Override
    public long getContentLength() {
        // -1 is returned when compression fails, which HttpEntity callers read as an unknown
        // length.
        long length = -1;
        try {
            compressContent();
            length = compressedContent.length;
        } catch (IOException ioe) {
            Logger.error("GzipCompressingEntity", "Failed to calculate GZIP data", ioe);
        }
        return length;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public void writeTo(final OutputStream outputstream) throws IOException {
        Logger.debug("GzipCompressingEntity", "writeTo called");
        compressContent();
        outputstream.write(compressedContent);
    }
}
