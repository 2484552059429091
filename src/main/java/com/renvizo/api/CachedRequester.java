package com.renvizo.api;

import android.util.Log;

import com.renvizo.cache.CacheInputStream;
import com.renvizo.cache.CacheItem;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;

/** Base class for cached API requests. */
abstract public class CachedRequester<ResultT, ProgressT> extends AsyncRequester<ResultT, ProgressT> {
  
  /** Set the cache settings for this request. */
  public void setCacheSettings(CacheSettings settings) { m_cacheSettings = settings; }
  
  /** To be overridden in subclasses. Generate a unique ID to be used for caching, e.g. the request URL and POST data. */
  protected abstract String getCacheString();
  
  /** Handled data returned from the cache, which should be returned as object of type ResultT. */
  abstract protected ResultT processCachedResult(InputStream result) throws Exception;
  
  /** Lazy creation is synchronized on the class, as are the lock methods below. */
  protected static synchronized Hashtable<String, Lock> getLockTable() { if (s_lockTable == null) { s_lockTable = new Hashtable<String, Lock>(); }; return s_lockTable; }
  /**
   * The get-then-put is atomic, so concurrent callers for one id receive the same Lock object; it
   * counts its users and is removed only when the last one releases it.
   */
  protected static synchronized Lock getQueryLock(String id) { Lock l = getLockTable().get(id); if (l == null) { l = new Lock(); getLockTable().put(id, l); } l.users++; return l; }
  protected static synchronized void releaseQueryLock(String id) { Lock l = getLockTable().get(id); if (l != null && --l.users == 0) { getLockTable().remove(id); } }
  private static Hashtable<String, Lock> s_lockTable;
  
  @Override /* Override process cached data to hook it up to the caching mechanism. */
  protected ResultT processResult(InputStream result) throws Exception {
    ResultT data;
    if (m_cacheItem != null) {
      try {
        // The response is copied into the cache file while it is decoded; closing it after
        // decoding completes the cache entry.
        CacheInputStream cachedData = m_cacheItem.cacheStream(result);
        try { data = processCachedResult(cachedData); }
        catch (Exception e) { cachedData.close(); m_cacheItem.delete(); throw e; }
        cachedData.close();
        // Once the response is served through the cache stream, cancelRequest no longer tears down
        // the request or deletes the item.
        m_network = false;
      } catch (FileNotFoundException e) {
        // If the cache file can't be opened the raw stream is decoded instead, and nothing is
        // cached.
        Log.w("RenviZo", "Cache failure, using normal processing");
        data = processCachedResult(result);
      }
    } else {
      data = processCachedResult(result);
    }
    return data;
  }
  
  @Override /* Override cancel call, will delete cache object if it hasn't been cached yet. */
  public void cancelRequest() {
    cancel(false);
    // A cache read is left to finish and only taken off its manager; only network requests are
    // aborted, and a partial cache item is deleted.
    if (m_network) { /* Not caching */
      super.cancelRequest();
      if (m_cacheItem != null) { m_cacheItem.delete(); }
    }
    else { unsetRequestManager(); }
  }
  
  /** Check whether the cached item for this request has expired. */
  private boolean isCacheExpired() {
    if (m_cacheSettings == null) { return false; }
    String cacheString = getCacheString();
    CacheItem item = CacheItem.getFromString(cacheString);
    return item.isExpired(m_cacheSettings.expire);
  }
  
  @Override /* Override doInBackground() to hook cached data up to the processResult method. */
  protected Result doInBackground(Void... nothing) {
    if (m_cacheSettings == null || !m_cacheSettings.enabled) {
      return processUsingNetwork(); /* Cache disabled */
    } else {
      String cacheString = getCacheString();
      m_cacheItem = CacheItem.getFromString(cacheString);
      // A fresh item is served directly without taking a lock.
      if (!m_cacheItem.isExpired(m_cacheSettings.expire)) {
        return getCachedResult(m_cacheItem);
      } else {
        // Requests for the same cache string run their network fetch one after another, and the
        // lock entry is dropped even if the fetch throws.
        synchronized (getQueryLock(cacheString)) {
          Result r = null;
          try {
            r = processUsingNetwork();
          } finally {
            releaseQueryLock(cacheString);
          }
          return r;
        }
      }
    }
  }
  
  /** Process a stream which was found in the cache. */
  private Result getCachedResult(CacheItem cache) {
    if (isCancelled()) {
      return null;
    }
    try {
      return new Result(ResultType.SUCCESS, processCachedResult(cache.getCachedStream()));
    } catch (Exception e) {
      Log.w("RenviZo", "Cached stream failure, using network");
      // A corrupt cached entry is deleted before falling back to the network, so later requests
      // don't read it again.
      cache.delete();
      return processUsingNetwork();
    }
  }
  
  /** Additional processing required before going over to the networking. */
  private Result processUsingNetwork() {
    m_network = true;
    // Calls the base class pipeline directly, skipping this class's cache check.
    return CachedRequester.super.doInBackground();
  }
  
  /** A cache item for this request, will be set up if there is no valid cached item. */
  protected CacheItem m_cacheItem;
  
  /** Cache settings. */
  protected CacheSettings m_cacheSettings;
  
  /** Whether the network will be called rather than using a cached file. */
  protected boolean m_network = false;
  
  /** Cache settings object. By default, set to enabled and offline, with an expiration time of 5 minutes. */
  public static class CacheSettings {
    /**
     * 5 minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    public static final long DEFAULT_EXPIRE_RELATIVE = 1000 * 60 * 5;
    public CacheSettings() {
      setDefaultExpire();
    }
    public CacheSettings setEnabled(boolean enabled) { this.enabled = enabled; return this; }
    public CacheSettings setOffline(boolean setting) { this.offline = setting; return this; }
    /**
     * A null date is ignored and the previous cutoff kept.
     */
    public CacheSettings setExpire(Date setting) { if (setting != null) { expire = setting; } return this; }
    /**
     * The cutoff is fixed when this is called: with 300000 at time T, anything cached before T -
     * 300000 ms counts as expired.
     */
    public CacheSettings setExpireRelative(long ms_ago) { expire = new Date(new Date().getTime() - ms_ago); return this; }
    public CacheSettings setDefaultExpire() { return setExpireRelative(DEFAULT_EXPIRE_RELATIVE); }
    protected boolean enabled = true;
    protected Date expire;
    protected boolean offline = true;
  }
  
  /** Serves as a lock for a concurrency lock when there are multiple overlapping requests. */
  static public class Lock { int users; }
  
}
