package com.renvizo.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class ImageApiRequest extends CachedRequester<Bitmap, Void> {
  
  /** Callback types for this request. */
  public interface Callback {
    abstract public void onImageNetworkError(Exception error);
    abstract public void onImageDecodeError();
    abstract public void onImageApiSuccess(Bitmap bitmap);
  }
  
  /** Dummy callback type that reports all errors as warnings. */
  public static class DummyCallback implements Callback {
    public void onImageNetworkError(Exception error) { Log.w("RenviZo", "Unhandled network error!", error); }
    public void onImageDecodeError() { Log.w("RenviZo", "Unhandled failed to decode image error"); }
    public void onImageApiSuccess(Bitmap image) { }
  }
  
  /** Construct a new image API request object using the given URL, JSON POST data and callback object. */
  public ImageApiRequest(String url, JSONObject data, Callback callback) {
    m_url = url; m_data = data; m_callback = callback;
  }
  
  @Override /* Use GET without data, POST otherwise. */
  protected HttpRequestBase prepareRequest() {
    // Either field can hold the POST body, since getJsonString moves m_data into m_jsonString.
    if (m_data == null && m_jsonString == null) {
      return prepareRequest_get();
    } else {
      return prepareRequest_post();
    }
  }
  
  /** Setup a GET request. */
  private HttpGet prepareRequest_get() {
    HttpGet httpget = new HttpGet(m_url);
    httpget.setHeader("Accept", "image/*");
    httpget.setHeader("Accept-Encoding", "gzip");
    return httpget;
  }
  
  /** Setup a POST request. */
  private HttpPost prepareRequest_post() {
    HttpPost postRequest = new HttpPost(m_url);
    postRequest.setHeader("Accept", "image/*");
    postRequest.setHeader("Content-type", "application/json");
    postRequest.setHeader("Accept-Encoding", "gzip");
    // getBytes() uses the platform default charset.
    ByteArrayEntity entity = new ByteArrayEntity(this.getJsonString().getBytes());
    postRequest.setEntity(entity);
    return postRequest;
  }
  
  /** If received, convert a JSONObject to a JSON String that can be used across threads. */
  protected String getJsonString() {
    // The JSONObject is turned into a string once and then dropped, so later calls reuse the same
    // text.
    if (m_data != null) {
      m_jsonString = m_data.toString();
      m_data = null;
    }
    return m_jsonString;
  }
  
  @Override /* Cache by URL, plus the POST data if there is any. */
  protected String getCacheString() {
    // A GET request is cached by URL alone; a POST request appends the body, so different bodies
    // get separate entries.
    return m_data == null && m_jsonString == null ? m_url : m_url + getJsonString();
  }
  
  @Override /*  Process bytes from the data stream and return a bitmap. */
  protected Bitmap processCachedResult(InputStream result) {
    // decodeStream returns null for undecodable data, which onSuccess reports as a decode error.
    return BitmapFactory.decodeStream(result);
  }
  
  @Override /* Pass result to the callback object. */
  protected void onSuccess(Bitmap image) {
    // A null bitmap, whether from the network or the cache, is reported as a decode error, not a
    // success.
    if (image == null) {
      m_callback.onImageDecodeError();
    } else {
      m_callback.onImageApiSuccess(image);
    }
  }
  
  @Override /* Pass errors to the callback object. */
  protected void onError(Exception error) {
    m_callback.onImageNetworkError(error);
  }
  
  private String m_url;
  private String m_jsonString;
  private JSONObject m_data;
  private Callback m_callback;
  
}
