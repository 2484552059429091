package com.renvizo.api;

import java.util.ArrayList;

/** Keeps track of running HTTP requests and can cancel them. */
public class RequestManager extends ArrayList<AsyncRequester> {
  
  /** Initial capacity. */
  public static final int INITIAL_CAPACITY = 8;
  
  /** Constructs a new request manager with the default capacity of INITIAL_CAPACITY. */
  public RequestManager() { super(INITIAL_CAPACITY); }
  
  /** Cancel all requests managed by this object asynchronously. Clears running list of queries. */
  public synchronized void cancelAll() {
    // While locked, requests skip removing themselves in unsetRequestManager, so the loop's
    // iterator is not invalidated.
    m_locked = true;
    for(AsyncRequester req : this) { // Locked so cancelled requests don't remove themselves while iterating
      req.cancelRequest();
    } 
    m_locked = false;
    // The list is cleared in one step after iteration, since cancelled requests did not remove
    // themselves.
    this.clear();
  }
  
  /** Returns whether requests are currently being cancelled. */
  public boolean isLocked() { return m_locked; }
  
  /**
   * The manager keeps its requests in itself, not in this field, which is never assigned here.
   */
  protected ArrayList<AsyncRequester> m_list;
  protected boolean m_locked = false;
}
