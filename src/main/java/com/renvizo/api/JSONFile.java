package com.renvizo.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/** Tool to convert files into JSON objects to send to the API. */
public class JSONFile {
  
  public static final int STREAM_PROCESS_CHUNK = 1024 * 4;
  
  /** Process a file URI from a look-up of an intent in the Android OS, such as from the gallery. */
  public static JSONObject fromUri(Context c, Uri uri, String filename) throws JSONException, IOException {
    ContentResolver cr = c.getContentResolver();
    try {
      // fromStream reads the stream to the end, and it is closed here whatever happens.
      InputStream   file = cr.openInputStream(uri);
      try {
        if (filename == null) {
          /* User did not specify a name for the file, try to guess it from data path. */
          String path = getUriFilename(c, uri);
          filename = path == null ? null : getBasename(path);
        }
        return fromStream(file, filename);
      } finally { file.close(); }
    } catch (FileNotFoundException e) { throw new IOException("Couldn't find file"); }
  }
  
  /** Return a new JSON object from an input stream. */
  public static JSONObject fromStream(InputStream file, String filename) throws JSONException, IOException {
    JSONObject upload  = new JSONObject();
    upload.put("encoding", "base64");
    // A null name falls back to "FILE.BIN".
    upload.put("filename", filename == null ? "FILE.BIN" : filename);
    // The whole file is held in memory as base64, about 4/3 of its size: 3000 bytes become 4000
    // characters.
    upload.put("data", streamToBase64String(file));
    return upload;
  }
  
  /** Encode an input stream to a base 64 string. */
  public static String streamToBase64String(InputStream file) throws IOException {
    ByteArrayOutputStream base64_out = new ByteArrayOutputStream();
    Base64OutputStream    output = new Base64OutputStream(base64_out, Base64.NO_WRAP);
    byte[]                buffer = new byte[STREAM_PROCESS_CHUNK];
    int                   result;
    // A read of zero bytes just loops; only a negative result ends the loop.
    while ((result = file.read(buffer, 0, buffer.length)) >= 0) {
      output.write(buffer, 0, result);
    }
    // Closing flushes the last partial group and its padding; reading the buffer before this would
    // lose the tail.
    output.close();
    return base64_out.toString();
  }
  
  /** Return the name of a file that is part of a path. */
  public static String getBasename(String uripath) {
    String[] path = uripath.split("/");
    // A trailing slash yields an empty last segment, so the one before it is used: "a/b/" gives
    // "b".
    return path[path.length-1].equals("") ? path[path.length-2] : path[path.length-1];
  }
  
  /** Use the Android content resolver to find a URI's path. */
  public static String getUriFilename(Context c, Uri uri) throws IOException {
    ContentResolver cr = c.getContentResolver();
    String[]        data_projection = new String[]{MediaStore.Images.ImageColumns.DATA};
    Cursor          info = cr.query(uri, data_projection, null, null, null);
    if (info == null) { throw new IOException("Couldn't find the name of the file?"); }
    // An empty cursor gives no name, and the cursor is closed even if getString fails.
    String name;
    try { name = info.moveToFirst() ? info.getString(0) : null; }
    finally { info.close(); }
    return name;
  }
  
}
