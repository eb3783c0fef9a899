package com.cysadex.calistoga.util;

import com.cysadex.calistoga.analytics.Analytics;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Interceptor that adds the gzip accept header to requests and gzips
 * the bodies of POST requests where that saves space.
 */
final class GzipRequestInterceptor implements HttpRequestInterceptor {

    /**
     * Adds the Accept-Encoding header if it is not already present (for gzip only),
     * and compresses the body of a POST if that makes it shorter.
     */
    public void process(final HttpRequest request,
                        final HttpContext context) {
        // Add gzip header if not already present
        if (!request.containsHeader("Accept-Encoding")) {
            // Add gzip header.
            Logger.verbose("GzipHttpClientUtils", "Adding gzip accept header");
            // Only added when the caller set no Accept-Encoding of its own.
            request.addHeader("Accept-Encoding", "gzip");
        }

        // A body that already has a Content-Encoding is left alone, so it is never compressed
        // twice.
        if (!request.containsHeader("Content-Encoding") &&
                (request instanceof HttpEntityEnclosingRequest) &&
                (request.getRequestLine().getMethod().equalsIgnoreCase("post"))) {
            // Entity enclosing POST request and encoding not set.
            Logger.debug("GzipHttpClientUtils",
                    "Making a post, checking whether we should gzip.");

            HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
            HttpEntity body = entityRequest.getEntity();
            if (body != null) {
                // We have a body.  Check whether we should compress it.
                Header contentType = body.getContentType();
                long contentLength = body.getContentLength();
                // Bodies of 180 bytes or fewer are sent as they are. An unknown length (negative)
                // is also sent as it is.
                if (contentType != null &&
                    GzipHttpClientUtils.isCompressibleType(contentType.getValue()) &&
                    contentLength > 180) {
                    // The content length is long enough to be compressible
                    // and is a compressible type.  It may benefit from being compressed.
                    Logger.verbose("GzipHttpClientUtils", "Try gzipping " + contentType);
                    GzipCompressingEntity compressedBody = new GzipCompressingEntity(body);
                    // Compresses the whole body now in order to measure it; -1 if compression
                    // failed.
                    long compressedLength = compressedBody.getContentLength();
                    // Example: a 1000-byte body that compresses to 300 bytes is replaced only if
                    // headerLength + 300 < 1000.
                    if (GzipHttpClientUtils.headerLength + compressedLength < contentLength) {
                        // We saved some space
                        Logger.verbose("GzipHttpClientUtils", "Gzip saved some bytes, using it.");
                        entityRequest.setEntity(compressedBody);
                        // Replace the Content-Length with the compressed length
                        entityRequest.removeHeaders("Content-Length");
                        Logger.info("GzipHttpClientUtils", "Gzipped content length is " + compressedLength);
                        entityRequest.addHeader("Content-Length", Long.toString(compressedLength));
                        entityRequest.addHeader(compressedBody.getContentEncoding());
                        Analytics.track("Gzipped upload",
                                        "type", contentType,
                                        "original", contentLength,
                                        "compressed", compressedLength);
                    }
                }
            }
        }
    }
}
