package com.cysadex.calistoga.contacts;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * File layout is a four-byte count followed by that many entries in the subclass's format.
 */
abstract class HashSetCache
{
    private AlrodorNumberCache helper;
    
    HashSetCache(AlrodorNumberCache helper)
    {
        this.helper = helper;
    }
    
    /**
     * Read the type-dependent data from the stream.
     * 
     * @param s the stream.
     * @throws IOException if an IO error occurred.
     */
    protected abstract Object readEntry(DataInputStream s) throws IOException;
    
    /**
     * Write the type-dependent data to the stream.
     * 
     * @param s the stream.
     * @param entry the object to be serialized.
     * @throws IOException if an IO error occurred.
     */
    protected abstract void writeEntry(DataOutputStream s, Object entry) throws IOException;
    
    /**
     * Read a set of entries from the filename specified, using the helper
     * readEntry method to get the entries from the file.
     * @param filename the cache file to read.
     * @return the set read, or null if it could not be read.
     */
    final HashSet readSet(String filename)
    {
        DataInputStream stream = null;
        try
        {
            stream = new DataInputStream(helper.context.openFileInput(filename));
            // A file shorter than its count throws EOFException, caught below, so a truncated file
            // gives null rather than a partial set.
            int length = stream.readInt();
            HashSet set = new HashSet(length);
            while (length-- > 0)
            {
                Object val = readEntry(stream);
                set.add(val);
            }
            return set;
        }
        catch (IOException e)
        {
            Log.w("AlrodorNumbersDBHelper", "could not read cached data", e);
            // Null also covers a missing file, which openFileInput reports as
            // FileNotFoundException, so callers must handle null on first use.
            return null;
        }
        finally
        {
            if (stream != null)
                try { stream.close(); } catch (IOException e) { }
        }
    }
    
    /**
     * Writes a set of entries to the given cache file.
     * 
     * @param filename the cache file to write.
     * @param set the entries to write.
     */
    final void writeSet(String filename, HashSet set)
    {
        DataOutputStream stream = null;
        try
        {
            // MODE_PRIVATE replaces any existing file. A write that fails partway leaves a short
            // file, which readSet then rejects.
            stream = new DataOutputStream(helper.context.openFileOutput(filename, Context.MODE_PRIVATE));
            // Number of records first
            stream.writeInt(set.size());

            // then each entry
            Iterator i = set.iterator();
            while (i.hasNext()) {
                writeEntry(stream, i.next());
            }
        }
        catch (IOException e)
        {
            Log.w("AlrodorNumbersDBHelper", "could not cache data", e);
        }
        finally
        {
            if (stream != null)
                try { stream.close(); } catch (IOException e) { }
        }
    }
}
