/*
 * Sends one account-activation request as soon as it is constructed and reports the result to its
 * listener. API errors and network errors both end in onAccountActivationFailed.
 */
package com.renvizo.app.profile;

import android.content.Context;

import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.common.UserApi;

import org.json.JSONObject;

public class UserActivator implements JSONApiRequest.Callback {
	
	protected final UserActivatorListener m_listener;
	
	public static final String API_ACTIVATE = "register/setActive.php";
	
	public UserActivator(Context context, UserActivatorListener listener) {
		m_listener = listener;
		
		UserApi.get(context).request(API_ACTIVATE, new JSONObject(), this);
	}

	@Override
	public void onApiSuccess(JSONObject data) {
		m_listener.onAccountActivated();
	}

	@Override
	public void onApiError(JSONObject data) {
		// The API's error code and message go into the exception text; optString gives an empty
		// string for a missing key.
		m_listener.onAccountActivationFailed(new Exception("API Failure: [" + data.optString("ErrorCode") + "] " + data.optString("ErrorMessage")));
	}

	@Override
	public void onNetworkError(Exception e) {
		m_listener.onAccountActivationFailed(e);
	}
	
	public interface UserActivatorListener {
		public void onAccountActivated();
		public void onAccountActivationFailed(Exception e);
	}
}
