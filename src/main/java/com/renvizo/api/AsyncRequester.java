package com.renvizo.api;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/** Base HTTP client class. Specifies how to create a request and what to do with the result. */
abstract public class AsyncRequester<ResultT, ProgressT> extends AsyncTask<Void, ProgressT, AsyncRequester.Result> {
  
  /** List of constants describing what kind of result an operation returned. */
  public static enum ResultType { SUCCESS, INTERNAL_ERROR, PREPARE_ERROR, PROCESS_ERROR }
  
  /** Wrapper for returning data together with result type. */
  public static class Result {
    public ResultType type;
    public Object data;
    public Result(ResultType type, Object data) { this.type = type; this.data = data; }
  }
  
  /** Should be overridden in subclasses to describe how to prepare a request object. */
  protected abstract HttpRequestBase prepareRequest() throws Exception;
  
  /** Handled data returned from the API, which should be returned as object of type ResultT. */
  protected abstract ResultT processResult(InputStream result) throws Exception;
  
  /** Handled normal data returned from the network request processing. */
  protected abstract void onSuccess(ResultT data);
  
  /** Handle all error situations in subclasses, networking problems or exceptions thrown inside processResult(). */
  protected abstract void onError(Exception error);
  
  /** Handle all error situations in subclasses, networking problems or exceptions thrown inside prepareRequest(). */
  protected void onPrepareError(Exception error) { onError(error); }
  
  /** Handle all error situations in subclasses, networking problems or exceptions thrown inside processResult(). */
  protected void onProcessError(Exception error) { onError(error); }
  
  /** Execute using the thread pool. */
  public void executeParallel() {
    if (Build.VERSION.SDK_INT >= 11) { executeOnExecutor(THREAD_POOL_EXECUTOR); }
    else { execute(); }
  }
    
  /**
   * Each stage checks cancellation first; a cancel before the first stage leaves the result null.
   */
  @Override /* Async callback. */
  protected Result doInBackground(Void... nothing) {
    Result result = null;
    InputStream content = null;
    if (!isCancelled()) {
      // The request is stored in a field so cancelRequest() on the UI thread can abort it
      // mid-flight.
      try { m_http_base = prepareRequest(); }
      catch (Exception e) { return new Result(ResultType.PREPARE_ERROR, e); }
    }
    
    if (!isCancelled()) {
      try { content = processRequest(m_http_base); }
      catch (Exception e) { if (m_http != null) { m_http.close(); m_http = null; } return new Result(ResultType.INTERNAL_ERROR, e); }
    }
    
    // The client is closed here only after processResult has read the stream, since closing it
    // earlier would cut off the content.
    if (!isCancelled()) {
      try {
        ResultT data = processResult(content);
        result = new Result(ResultType.SUCCESS, data); }
      catch (Exception e) { result = new Result(ResultType.PROCESS_ERROR, e); }
      finally {
        m_http_base = null;
        m_http.close();
        m_http = null;
      }
    }
    // Null when cancelled; AsyncTask then calls onCancelled instead of onPostExecute, so the
    // switch below never sees it.
    return result;
  }
  
  @Override /* Async callback. */
  protected void onPostExecute(Result data) {
    switch(data.type) {
      case SUCCESS: onSuccess((ResultT)data.data); break;
      case PREPARE_ERROR: onPrepareError((Exception)data.data); break;
      case INTERNAL_ERROR: onError((Exception)data.data); break;
      case PROCESS_ERROR: onProcessError((Exception)data.data); break;
    }
    // Runs after the callback, so a manager inspecting itself during the callback still lists this
    // request.
    unsetRequestManager();
  }
  
  /** Cancel the request permanently. */
  public void cancelRequest() {
    // cancel(false) does not interrupt the thread; aborting the request is what unblocks a pending
    // network read.
    cancel(false);
    unsetRequestManager();
    if (m_http_base != null) { try { m_http_base.abort(); } catch (Exception e) {} m_http_base = null; }
    AndroidHttpClient http = m_http;
    if (http != null) { http.close(); }
  }
  
  /** Default method to process network request data. Can be overridden in subclasses if you need more control over the networking part of the request. */
  protected InputStream processRequest(HttpRequestBase request) throws Exception {
    // The client is kept in a field so doInBackground or cancelRequest can close it after the
    // stream is consumed.
    m_http = AndroidHttpClient.newInstance("RenviZo Android/1.0");
    
    // Execute using androidHttpClient
    HttpResponse response = m_http.execute(request);
    HttpEntity entity = response.getEntity();
    
    InputStream content;
    if (entity == null) { content = null; }
    else {
      content = entity.getContent();
      // Wrap the inputStream into a GZIPInputStream if necessary
      Header enc_header = response.getFirstHeader("Content-Encoding");
      // The header is compared case-insensitively, so "GZIP" also triggers decompression.
      if (enc_header != null && enc_header.getValue().equalsIgnoreCase("gzip")) {
        content = new GZIPInputStream(content);
      }
    }
    return content;
  }
  
  public static String inputStreamToString(InputStream stream) throws IOException {
    BufferedReader br = new BufferedReader(new InputStreamReader(stream));
    // available() is only an estimate of the initial size; the loop grows capacity in
    // 1024-character steps beyond what each line needs.
    StringBuilder sb = new StringBuilder(stream.available());
    try {
      String l;
      while ((l = br.readLine()) != null) {
        int newlen = l.length() + sb.length() + 1;
        if (newlen > sb.capacity()) {
          sb.ensureCapacity(newlen + 1024);
        }
        sb.append(l);
        // Every line, including the last, gets a trailing newline, so "a\r\nb" becomes "a\nb\n".
        sb.append("\n");
      }
    } finally {
      stream.close();
    }
    return sb.toString();
  }
  
  public byte[] inputStreamToByteArray(InputStream inputStream) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int bufferSize = 1024;
      byte[] buffer = new byte[bufferSize];

      int len = 0;
      while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
        bytes.write(buffer, 0, len);
      }
      bytes.flush();
      return bytes.toByteArray();
    } catch (IOException e) {
      // An IOException yields null instead of a partial array, and the stream is not closed here.
      return null;
    }
  }
  
  /** Set the request manager, to track network activity. */
  public void setRequestManager(RequestManager manager) {
    // Re-registering first removes this request from any previous manager so it is never tracked
    // twice.
    unsetRequestManager();
    m_manager = manager;
    manager.add(this);
  }
  
  /** Remove from the active request manager. */
  protected void unsetRequestManager() {
    // While a manager is cancelling all requests it is locked, and removal is skipped to avoid
    // changing the list mid-iteration; cancelAll clears it afterwards.
    if (m_manager != null && !m_manager.isLocked()) {
      m_manager.remove(this); }
  }
  
  private RequestManager m_manager;
  private AndroidHttpClient m_http;
  private HttpRequestBase m_http_base;
  
}
