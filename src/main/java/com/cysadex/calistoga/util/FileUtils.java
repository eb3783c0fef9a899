/*
 * Deletes files named by an Android Uri or a URI string, and reads a whole stream into memory.
 * Each delete method logs and returns false instead of throwing when the path cannot be used, and
 * readAll always closes the stream it is given.
 */
package com.cysadex.calistoga.util;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Utility functions for dealing with files.
 */
public final class FileUtils {
    /**
     * Delete the temporary file.
     *
     * @param file the URI of the file to delete
     * @return true if the file was deleted
     */
    public static boolean deleteFile(final Uri file) {
        boolean result = false;
        try {
            Logger.debug("FileUtils", "Deleting file " + file + " now it has been sent");
            // Only the path part of the Uri is used, so the scheme and any query are ignored; a
            // missing file or a failed delete gives false, and a null path throws and is caught
            // below.
            result = new File(file.getPath()).delete();
            Logger.debug("FileUtils", "File " + file + "deleted, successful=" + result);
        } catch (Exception e) {
            Logger.warning("FileUtils", "Failed to delete transient file " + file);
        }
        return result;
    }

    public static boolean deleteFile(String filename) {
        boolean result = false;
        try {
            // The string is parsed as a java.net.URI first, so a string that does not parse throws
            // URISyntaxException, which is caught here and the result stays false.
            result = deleteFile(new URI(filename));
        } catch (Exception e) {
            Logger.warning("FileUtils", "Failed to delete " + filename);
        }
        return result;
    }

    private static boolean deleteFile(URI uri) {
        boolean result = false;
        try {
            Logger.debug("FileUtils", "Deleting file " + uri + " now it has been sent");
            result = new File(uri.getPath()).delete();
            Logger.debug("FileUtils", "File " + uri + "deleted, successful=" + result);
        } catch (Exception e) {
            Logger.warning("FileUtils", "Failed to delete transient file " + uri);
        }
        return result;
    }

    /**
     * Reads the stream to its end and closes it.
     *
     * @return every byte read
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is copied in 4096-byte chunks; read can return fewer bytes than the
            // buffer holds, so only the first n bytes of each chunk are written.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The finally block closes the stream even when a read throws, so the caller gives up
            // the stream by calling this method.
            in.close();
        }
    }
}
