/*
 * Attaches the user's stored UID, key and locale to API requests and builds request URLs. It keeps
 * one shared instance, built lazily from the "user" shared preferences. Login stores the returned
 * credentials and calls invalidate(), so the next get() rebuilds the instance. Logout removes the
 * credentials and also invalidates.
 */
package com.renvizo.app.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.renvizo.api.CachedRequester;
import com.renvizo.api.ImageApiRequest;
import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.Config;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides a wrapper for {@link com.renvizo.api} classes and holds the
 * user's API key. The user's API key is retrieved from the "user" shared
 * preferences by the first API call to this class, and stays in static memory
 * until {@link #logout(Context)} is called to clear the key. The key can be
 * manually cleared with {@link #invalidate()}.
 */
public class UserApi {
	public static final int BASE64_BUFFER_SIZE = 4096;

	/**
	 * Cache length for short-interval caches.
	 */
	public static final long CACHE_SHORT_LENGTH = 600000l; // 10m
	/**
	 * Cache length for medium-interval caches.
	 */
	public static final long CACHE_MEDIUM_LENGTH = 3600000l; // 1h

	/**
	 * Relative to Config.API_URL, not to the "/user/" prefix that request adds.
	 */
	public static final String LOGIN_API = "/user/login-getKey.php";
	public static final String API_START_WEB_SESSION = "/user/startWebSession.php";

	private static UserApi s_userApi;

	protected String api_UID;
	protected String api_KEY;

	public UserApi(String UID, String KEY) {
		api_UID = UID;
		api_KEY = KEY;
	}

	/**
	 * The post object must be non-null, because addApiKeys writes into it. The URL becomes API_URL
	 * + "/user/" + url, and the request runs with executeParallel, unlike the image requests.
	 */
	public JSONApiRequest request(String url, JSONObject post, JSONApiRequest.Callback callback) {
		addApiKeys(post);
		JSONApiRequest req = new JSONApiRequest(Config.API_URL + "/user/" + url, post, callback);
		req.executeParallel();
		return req;
	}

	public ImageApiRequest requestImage(String url, JSONObject post, ImageApiRequest.Callback callback) {
		addApiKeys(post);
		ImageApiRequest req = new ImageApiRequest(Config.API_URL + "/user/" + url, post, callback);
		req.execute();
		return req;
	}

	/**
	 * With a null post, no credentials are sent and the request uses the one-hour medium cache. A
	 * non-null post gets the credentials added and no cache settings set here.
	 */
	public ImageApiRequest requestImageAbsolute(String url, JSONObject post, ImageApiRequest.Callback callback) {
		if(post != null)
			addApiKeys(post);
		ImageApiRequest req = new ImageApiRequest(url, post, callback);
		if(post == null)
			req.setCacheSettings(getMediumCacheSettings());
		req.execute();
		return req;
	}

	private void addApiKeys(JSONObject post) {
		try {
			post.put("API_UID", api_UID);
			post.put("API_KEY", api_KEY);
			// Locale.toString gives values such as "en_US".
			post.put("API_LANG", Locale.getDefault().toString());
		} catch (JSONException e) {
			Log.wtf("SampleApp", "Failed to set API_UID and API_KEY in JSONObject", e);
		}
	}

	public String getUserId() {
		return api_UID;
	}

	public Uri.Builder getApiUriBuilder(String path) {
		// Here the credentials travel as query parameters rather than in a JSON body.
		return new Uri.Builder().scheme(Config.API_URI.SCHEME).encodedAuthority(Config.API_URI.AUTHORITY).path(Config.API_URI.PATH + path)
				.appendQueryParameter("API_UID", api_UID).appendQueryParameter("API_KEY", api_KEY);
	}

	public static void startWebSession(Context c, String url) {
		// Goes through get(), so it uses whatever credentials the shared instance holds. These are
		// null if nobody is logged in.
		Uri uri = UserApi.get(c).getApiUriBuilder(API_START_WEB_SESSION).appendQueryParameter("url", url).build();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(uri);
		c.startActivity(i);
	}

	public static CachedRequester.CacheSettings getShortCacheSettings() {
		// CACHE_SHORT_LENGTH is 600000 ms, which is ten minutes. The medium variant uses 3600000
		// ms, which is one hour.
		return new CachedRequester.CacheSettings().setEnabled(true).setOffline(true).setExpireRelative(CACHE_SHORT_LENGTH);
	}

	public static CachedRequester.CacheSettings getMediumCacheSettings() {
		return new CachedRequester.CacheSettings().setEnabled(true).setOffline(true).setExpireRelative(CACHE_MEDIUM_LENGTH);
	}

	public static UserApi get(Context c) {
		// Built only once, until invalidate() runs. If the preferences lack the keys, both fields
		// stay null.
		if(s_userApi == null) {
			SharedPreferences prefs = c.getSharedPreferences("user", Context.MODE_PRIVATE);
			s_userApi = new UserApi(prefs.getString("API_UID", null), prefs.getString("API_KEY", null));
		}

		return s_userApi;
	}

	public static boolean isLoggedIn(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Reads the preferences directly rather than the shared instance, so it reflects a logout
		// even before get() is called again.
		return prefs.getString("API_UID", null) != null && prefs.getString("API_KEY", null) != null;
	}

	public static void login(Context c, String email, String password, LoginListener listener) {
		JSONObject d = new JSONObject();
		try {
			d.put("email", email);
			d.put("password", password);
			d.put("appName", "SampleApp/Android");
		} catch (JSONException e) {
			// Ignore
		}

		// Sent without addApiKeys, because no credentials exist yet. Success and failure go
		// through InternalLoginListener.
		new JSONApiRequest(Config.API_URL + LOGIN_API, d, new InternalLoginListener(c, listener)).execute();
	}

	public static void logout(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("API_UID");
		editor.remove("API_KEY");
		// commit writes synchronously, so the keys are gone before invalidate() clears the shared
		// instance.
		editor.commit();

		invalidate();
	}

	/**
	 * Invalidates the currently stored API credentials. A new object with the
	 * credentials from the "user" shared preferences will be created upon the
	 * next use of this class.
	 */
	public static void invalidate() {
		s_userApi = null;
	}

	public interface LoginListener {
		public void onLoginSuccess(JSONObject data);

		public void onLoginError(JSONObject error);

		public void onLoginNetworkError(Exception e);
	}

	protected static class InternalLoginListener implements JSONApiRequest.Callback {
		protected Context m_context;
		protected LoginListener m_listener;

		public InternalLoginListener(Context c, LoginListener l) {
			m_context = c;
			m_listener = l;
		}

		@Override
		public void onApiSuccess(JSONObject data) {
			SharedPreferences prefs = m_context.getSharedPreferences("user", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// optString stores an empty string, not null, when the response lacks a field, so
			// isLoggedIn would then report true.
			editor.putString("API_UID", data.optString("API_UID"));
			editor.putString("API_KEY", data.optString("API_KEY"));
			editor.commit();

			// The preferences are saved and the instance is invalidated before the listener runs.
			// A get() made inside onLoginSuccess therefore sees the new key.
			invalidate();

			m_listener.onLoginSuccess(data);
		}

		@Override
		public void onApiError(JSONObject error) {
			m_listener.onLoginError(error);
		}

		@Override
		public void onNetworkError(Exception e) {
			m_listener.onLoginNetworkError(e);
		}
	}
}
