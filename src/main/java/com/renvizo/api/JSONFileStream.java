package com.renvizo.api;

import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Allows a tool to create a JSON file object as a stream so a user can create and add data in a custom manner. */
public class JSONFileStream extends Base64OutputStream {
  
  /** Construct a new streaming JSON file object. */
  public static JSONFileStream create() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    return new JSONFileStream(bytes);
  }
  
  /** Construct a new streaming JSON file object, and assign a filename immediately. */
  public static JSONFileStream create(String filename) {
    JSONFileStream stream = create();
    stream.setFilename(filename);
    return stream;
  }
  
  /** Set the filename of the JSON file. */
  public void setFilename(String filename) {
    // putOpt with a null name leaves the existing filename unchanged.
    try { m_json.putOpt("filename", filename); }
    catch (JSONException e) {}
  }
  
  /** Return the generated JSON object, which is ready to be sent off to the API. Will close the stream if not already closed. */
  public JSONObject getJSONObject() throws IOException, JSONException {
    // Closing first flushes the final base64 group into m_bytes before it is read.
    if (!m_closed) {
      close();
    }
    // Each call closes the stream again unless already closed, then rewrites "data" from the full
    // buffer.
    m_json.put("data", m_bytes.toString());
    return m_json;
  }
  
  /** Terminate stream. Will be called by getJSONObject if not already. */
  public void close() throws IOException {
    super.close();
    // m_closed is set only after both closes succeed, so a failed close is retried by
    // getJSONObject.
    m_bytes.close();
    m_closed = true;
  }
  
  private JSONFileStream(ByteArrayOutputStream bytes) {
    super(bytes, Base64.NO_WRAP);
    m_bytes = bytes;
    try {
      // Defaults make the object valid even if no name or data is ever supplied.
      m_json.put("encoding", "base64");
      m_json.put("filename", "FILE.BIN");
      m_json.put("data", "");
    } catch (JSONException e) {}
  }
  
  protected JSONObject m_json = new JSONObject();
  protected ByteArrayOutputStream m_bytes;
  protected boolean m_closed = false;
}
