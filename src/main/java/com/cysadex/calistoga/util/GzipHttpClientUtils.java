package com.cysadex.calistoga.util;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Adds gzip support to an HttpClient: compressed POST bodies where that saves space and
 * decompression of gzipped responses.
 */
public final class GzipHttpClientUtils {
    /**
     * Bytes that the "Content-Encoding: gzip" header line adds to a compressed request.
     */
    static final int headerLength = "Content-Encoding: gzip\r\n".length();

    private GzipHttpClientUtils() {
    }

    /**
     * Text-like bodies compress well; images, audio and other media are already compressed.
     */
    static boolean isCompressibleType(String contentType) {
        String type = contentType.toLowerCase();
        return type.startsWith("text/") ||
               type.startsWith("application/json") ||
               type.startsWith("application/xml") ||
               type.startsWith("application/x-www-form-urlencoded");
    }

    public static void addGzipInterceptors(AbstractHttpClient httpClient) {
        httpClient.addRequestInterceptor(new GzipRequestInterceptor());
        httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(final HttpResponse response, final HttpContext context) {
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    HeaderElement[] codecs = encoding.getElements();
                    for (int i = 0; i < codecs.length; i++) {
                        if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                            Logger.verbose("GzipHttpClientUtils", "Decompressing gzipped response");
                            response.setEntity(new GzipDecompressingEntity(entity));
                            return;
                        }
                    }
                }
            }
        });
    }
}
