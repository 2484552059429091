/*
 * Maps a key string to a CacheItem whose file sits in a subfolder of the Android context's cache
 * directory and is named by Hash.sha1 of the key. get() takes one shared instance from Application
 * on first call and keeps it; the folder path is resolved, and created if absent, once on first
 * use.
 */
package com.renvizo.cache;

import android.content.Context;
import android.util.Log;

import com.renvizo.app.Application;
import com.renvizo.tools.Hash;

import java.io.File;

public class CacheManager {
    private final static String CACHE_FOLDER = "CacheManager";

    private static CacheManager s_instance;
    private Context m_context;
    private File m_cacheDir;

    public CacheManager(Context c) {
        m_context = c;
    }

    public static CacheManager get() {
        if (s_instance == null) {
            s_instance = Application.getCacheManager();
        }
        return s_instance;
    }

    public Context getContext() {
        return m_context;
    }

    protected File getCacheDir() {
        if (m_cacheDir == null) {
            File file = new File(m_context.getCacheDir().getAbsolutePath() + File.separator + CACHE_FOLDER);
            if (!file.exists()) {
                // A failed mkdirs is only logged; the path is still stored and returned.
                if (!file.mkdirs()) {
                    Log.e("RenviZo", "Failed to create cache directory!");
                }
            }
            m_cacheDir = file;
        }
        return m_cacheDir;
    }

    protected String getCacheId(String s) {
        return Hash.sha1(s);
    }

    public CacheItem getCacheItem(String s) {
        // Equal keys give the same id and so the same file.
        String id = getCacheId(s);
        File f = new File(getCacheDir().getAbsolutePath() + File.separator + id);
        return new CacheItem(this, f);
    }
}
