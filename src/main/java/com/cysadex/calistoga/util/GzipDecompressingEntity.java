package com.cysadex.calistoga.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Entity that decompresses a gzipped entity as it is read.
 */
public final class GzipDecompressingEntity extends HttpEntityWrapper {
    public GzipDecompressingEntity(final HttpEntity wrapped) {
        super(wrapped);
    }

    @Override
    public InputStream getContent() throws IOException {
        return new GZIPInputStream(wrappedEntity.getContent());
    }

    /**
     * The decompressed length is not known in advance.
     */
    @Override
    public long getContentLength() {
        return -1;
    }

    /**
     * @return the length of the compressed content as sent, or a negative number if unknown
     */
    public long getRawContentLength() {
        return wrappedEntity.getContentLength();
    }

    @Override
    public Header getContentEncoding() {
        // The content handed on is no longer encoded.
        return null;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        InputStream in = getContent();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                outstream.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
