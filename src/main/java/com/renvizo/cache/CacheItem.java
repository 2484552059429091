/*
 * Wraps one cache file and answers questions about it through java.io.File: its age comes from the
 * last-modified time, reads open a buffered file stream, and writes return a CacheInputStream that
 * copies a source stream into the file while it is read. getFromString goes through CacheManager,
 * which picks the file path.
 */
package com.renvizo.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class CacheItem {
    protected File m_file;
    protected CacheManager m_manager;

    public CacheItem(CacheManager m, File f) {
        m_file = f;
        m_manager = m;
    }

    public static CacheItem getFromString(String s) {
        return CacheManager.get().getCacheItem(s);
    }

    public boolean isExpired(Date d) {
        return getDate().before(d);
    }

    /**
     * The item counts as expired when its last change is older than msec_age milliseconds; for
     * msec_age 60000 the cutoff is one minute before now.
     */
    public boolean isExpired(long msec_age) {
        Date now = new Date();
        return isExpired(new Date(now.getTime() - msec_age));
    }

    public boolean exists() {
        return m_file.exists();
    }

    public Date getDate() {
        return new Date(m_file.lastModified());
    }

    public void delete() {
        m_file.delete();
    }

    public InputStream getCachedStream()
            throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(m_file));
    }

    public CacheInputStream cacheStream(InputStream in)
            throws FileNotFoundException {
        // Opening a FileOutputStream truncates any existing cache file before the source is read.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(m_file));
        return new CacheInputStream(this, in, out);
    }
}
