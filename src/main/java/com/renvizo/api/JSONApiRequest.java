package com.renvizo.api;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONApiRequest extends CachedRequester<JSONObject, Void> {
  
  /** Callback types for this request. */
  public interface Callback {
    abstract public void onNetworkError(Exception error);
    abstract public void onApiSuccess(JSONObject data);
    abstract public void onApiError(JSONObject data);
  }
  
  /** Dummy callback type that reports all errors as warnings. */
  public static class DummyCallback implements Callback {
    public void onNetworkError(Exception error) { Log.w("RenviZo", "Unhandled network error!", error); }
    public void onApiError(JSONObject data) { onNetworkError(new Exception()); }
    public void onApiSuccess(JSONObject data) { }
  }
  
  /** Construct a new JSON API request object using the given URL, POST data and callback object. */
  public JSONApiRequest(String url, JSONObject data, Callback callback) {
    m_url = url; m_data = data; m_callback = callback;
  }
  
  @Override /* Set up a JSON POST request. */
  protected HttpRequestBase prepareRequest() {
    HttpPost postRequest = new HttpPost(m_url);
    postRequest.setHeader("Accept", "application/json");
    postRequest.setHeader("Content-type", "application/json");
    postRequest.setHeader("Accept-Encoding", "gzip");
    ByteArrayEntity en = new ByteArrayEntity(this.getJsonString().getBytes());
    postRequest.setEntity(en);
    // The body string is cleared after use, so getJsonString returns null after the request is
    // prepared.
    m_jsonString = null;
    return postRequest;
  }
  
  @Override /*  Process bytes from the data stream and return a JSON data object. */
  protected JSONObject processCachedResult(InputStream result) throws Exception, IOException {
    /* Transform the stream object to a string, then to a JSON object. */
    String text = inputStreamToString(result);
    try {
      return new JSONObject(text);
    } catch (JSONException e) {
      // The whole response text is put into the message to help diagnose bad responses, however
      // long it is.
      throw new Exception("Failed to decode input string from (" + m_url + "):" + text);
    }
  }
  
  /** If received, convert a JSONObject to a JSON String that can be used across threads. */
  protected String getJsonString() {
    if (m_data != null) {
      m_jsonString = m_data.toString();
      m_data = null;
    }
    return m_jsonString;
  }
  
  @Override /* Cache by URL and POST data. */
  protected String getCacheString() {
    // A null body is appended as the text "null".
    return m_url + getJsonString();
  }
  
  @Override /* Pass result to the callback object. */
  protected void onSuccess(JSONObject data) {
    // A well-formed response carrying an "error" key is routed to onApiError instead of
    // onApiSuccess.
    if (data.has("error")) {
      m_callback.onApiError(data);
    } else {
      m_callback.onApiSuccess(data);
    }
  }
  
  @Override /* Pass errors to the callback object. */
  protected void onError(Exception error) {
    m_callback.onNetworkError(error);
  }
  
  private String m_url;
  private String m_jsonString;
  private JSONObject m_data;
  private Callback m_callback;
  
}
