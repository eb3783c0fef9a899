/*
 * Accepts any file whose name begins with "alrodor.secret", ignoring the directory argument;
 * CounterPathReceiver uses it to locate VOIP secrets files.
 */
package com.cysadex.calistoga.service.counterpath;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter matching the files holding VOIP authentication details.
 */
final class SecretFileFilter implements FilenameFilter
{
    @Override
    public final boolean accept(File currentDir, String currentFile)
    {
        return currentFile.startsWith("alrodor.secret");
    }
}
