/*
 * Stores a set of Long contact ids through HashSetCache and supplies only the per-entry format,
 * reading and writing each id as one 8-byte long. ContactsQueryTask uses it to keep the ids of
 * matched contacts under the key "AlrodorContacts".
 */
package com.cysadex.calistoga.contacts;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class ContactIdStore extends HashSetCache {

    private AlrodorNumberCache numberCache;

    ContactIdStore(AlrodorNumberCache numberCache) {
        this(numberCache, (byte)0);
    }

    private ContactIdStore(AlrodorNumberCache numberCache, byte empty) {
        super(numberCache);
        this.numberCache = numberCache;
    }

    @Override
    protected final Object readEntry(DataInputStream dataInputStream) throws IOException {
        return new Long(dataInputStream.readLong());
    }

    @Override
    protected final void writeEntry(DataOutputStream dataOutputStream, Object obj) throws IOException {
        dataOutputStream.writeLong(((Long)obj).longValue());
    }
}
