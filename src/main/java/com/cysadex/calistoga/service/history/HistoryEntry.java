package com.cysadex.calistoga.service.history;

/**
 * Class representing a history entry: an app history row and its remote number.
 *
 */
public final class HistoryEntry {
    /** remote numbers associated with this history entry */
    public String remoteNumber;
    /** rowid for this entry */
    public long rowId;

}
