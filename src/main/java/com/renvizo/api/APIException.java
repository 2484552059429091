package com.renvizo.api;

import org.json.JSONObject;

/** Used to report errors returned by the API. */
public class APIException extends RuntimeException {
  
  /** Error code. */
  protected String m_code;
  
  /** Error message. */
  protected String m_message;
  
  /** Constructor. */
  public APIException(String code, String message) {
    // The superclass message carries both code and text so a logged stack trace shows them without
    // calling the getters.
    super("API returned an error: [" + code + "] " + message);
    m_code = code;
    m_message = message;
  }
  
  /** Return the error code. */
  public String getCode() { return m_code; }
  
  /** Return the error message. */
  public String getErrorMessage() { return m_message; }
  
  /** Construct an exception object from a JSON object. */
  static public APIException fromJSON(JSONObject exception) {
    // Missing keys fall back to fixed placeholders, so the getters never return null for a parsed
    // error object.
    return new APIException(exception.optString("ErrorCode", "UNKNOWN"),
      exception.optString("ErrorMessage", "(no message specified)"));
  }
  
}
