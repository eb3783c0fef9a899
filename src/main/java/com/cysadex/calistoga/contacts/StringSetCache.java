/*
 * Stores each entry of a cached set as a modified UTF-8 string, the per-entry format used by
 * HashSetCache's readSet and writeSet after their leading count.
 */
package com.cysadex.calistoga.contacts;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class StringSetCache extends HashSetCache
{
    private AlrodorNumberCache helper;
    
    StringSetCache(AlrodorNumberCache helper)
    {
        super(helper);
        this.helper = helper;
    }
    
    /* (non-Javadoc)
     * @see com.cysadex.calistoga.contacts.HashSetCache#readEntry(java.io.DataInputStream)
     */
    @Override
    protected final Object readEntry(DataInputStream s) throws IOException
    {
        // Must read exactly what writeEntry writes.
        return s.readUTF();
    }

    /* (non-Javadoc)
     * @see com.cysadex.calistoga.contacts.HashSetCache#writeEntry(java.io.DataOutputStream, java.lang.Object)
     */
    @Override
    protected final void writeEntry(DataOutputStream s, Object entry) throws IOException
    {
        // A string longer than 65535 encoded bytes throws UTFDataFormatException, which writeSet
        // catches and logs.
        s.writeUTF((String)entry);
    }
}
