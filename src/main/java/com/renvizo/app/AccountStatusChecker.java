/*
 * Asks the user API for the account's status, parses the reply into an immutable AccountStatus and
 * passes it to an AccountStatusListener. checkStatus sends the request with the checker as its own
 * callback. Each of the three callbacks then calls exactly one listener method, so a caller gets
 * either an update or an error for each response. The navigation helpers and handleDefault let
 * callers turn a status into a screen change. ErrorDialog is an inner class that borrows the
 * checker's context.
 */
package com.renvizo.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.common.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for determining whether an account is allowed to access the
 * application or not.
 */
class AccountStatusChecker implements JSONApiRequest.Callback {
	/**
	 * Endpoint name sent by checkStatus to UserApi.request.
	 */
	public static final String API_ACCOUNT_STATUS = "getAccountStatus.php";
	
	/**
	 * Path opened through UserApi.startWebSession when openPayments runs, for example on an
	 * expired account.
	 */
	public static final String PAYMENTS_PAGE_URL = "/m/payment-center/";
	
	public static final String STATUS_MESSAGE_ERROR = "Your account is currently inaccessible. Please check your network connection.";
	public static final String STATUS_MESSAGE_PAUSED = "You account is currently paused. Please contact your supervisor.";
	public static final String STATUS_MESSAGE_INACCESSIBLE = "Your account is currently not accessible due to an unknown cause. Please try again later.";
	
	/**
	 * Each checkStatus response leads to one call here: onAccountStatusUpdate for a parsed reply,
	 * onAccountStatusError for a parse, API or network failure.
	 */
	public static interface AccountStatusListener {
		public abstract void onAccountStatusUpdate(AccountStatus status);
		public abstract void onAccountStatusError(Exception e);
	}
	
	public static class AccountStatus {
		public final boolean accessible;
		public final boolean error;
		public final boolean pending;
		public final boolean paused;
		public final boolean expired;
		public final int unreadMessages;
		public final int unreadForum;
		public final boolean virtualcoachingEnabled;
		
		/**
		 * The five globalStatus flags are required: getBoolean throws JSONException if one is
		 * missing or not a boolean, and onApiSuccess reports that as an error. The counters and
		 * the coaching flag are optional and default to 0 and false.
		 */
		protected AccountStatus(JSONObject data) throws JSONException {
			JSONObject status = data.getJSONObject("globalStatus");
			accessible = status.getBoolean("accountAccessible");
			error = status.getBoolean("accountError");
			pending = status.getBoolean("accountPending");
			paused = status.getBoolean("accountTeamPaused");
			expired = status.getBoolean("accountExpired");

			unreadMessages = data.optInt("unreadMessages", 0);
			unreadForum = data.optInt("unreadForum", 0);
			virtualcoachingEnabled = data.optBoolean("virtualcoachingEnabled", false);
		}
	}
	
	/**
	 * Shows itself from the constructor, so a bare new ErrorDialog(message) is enough. Being
	 * non-static, it must be created through a checker instance, whose context it uses.
	 */
	public class ErrorDialog extends AlertDialog implements DialogInterface.OnClickListener {
		public ErrorDialog(String message) {
			super(m_context);
			setTitle("Error");
			setMessage(message);
			setButton(BUTTON_POSITIVE, "Ok", this);
			show();
		}
		
		@Override
		public void onClick(DialogInterface dialog, int button) {
			// Pressing OK always leads to the login screen, so any error shown here ends the
			// current session flow.
			showLoginForm();
			dismiss();
		}
	}
	protected Context m_context;
	protected AccountStatusListener m_listener;
	
	public AccountStatusChecker(Context context, AccountStatusListener listener) {
		m_context = context;
		m_listener = listener;
	}
	
	/**
	 * Returns at once. The result arrives later through onApiSuccess, onApiError or
	 * onNetworkError, and the request body is an empty JSON object.
	 */
	public void checkStatus() {
		UserApi.get(m_context).request(API_ACCOUNT_STATUS, new JSONObject(), this);
	}
	
	/**
	 * The branch order sets priority. pending only counts when the account is accessible, and
	 * error beats expired, which beats paused. For example, accessible=false, error=false,
	 * expired=true, paused=true opens payments rather than showing the paused message.
	 */
	public void handleDefault(AccountStatus status) {
		if (status.accessible && status.pending) {
			showRegistrationForm();
		} else if (status.accessible) {
			showMainActivity(true);
		} else if (status.error) {
			new ErrorDialog(STATUS_MESSAGE_ERROR);
		} else if (status.expired) {
			openPayments();
		} else if (status.paused) {
			new ErrorDialog(STATUS_MESSAGE_PAUSED);
		} else {
			new ErrorDialog(STATUS_MESSAGE_INACCESSIBLE);
		}
	}
	
	public void openPayments() {
		UserApi.startWebSession(m_context, PAYMENTS_PAGE_URL);
	}
	
	/**
	 * CLEAR_TASK with NEW_TASK replaces the whole task with the new activity, so Back cannot
	 * return to earlier screens. CLEAR_TASK has no effect without NEW_TASK.
	 */
	public void showRegistrationForm() {
		Intent intent = new Intent(m_context, RegisterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
	}
	
	public void showLoginForm() {
		Intent intent = new Intent(m_context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
	}
	
	/**
	 * Passing false adds NO_ANIMATION. LoginActivity does this when it skips straight to the main
	 * screen for a user who is already logged in.
	 */
	public void showMainActivity(boolean animate) {
		Intent intent = new Intent(m_context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!animate) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		m_context.startActivity(intent);
	}
	
	@Override
	public void onApiSuccess(JSONObject data) {
		try {
			// A reply without the expected globalStatus fields goes to the error path instead of
			// producing a partial status.
			m_listener.onAccountStatusUpdate(new AccountStatus(data));
		} catch (JSONException e) {
			m_listener.onAccountStatusError(e);
		}
	}

	@Override
	public void onApiError(JSONObject data) {
		// Wraps the server's ErrorCode and ErrorMessage in an Exception, so listeners handle API
		// failures and network failures through one method.
		m_listener.onAccountStatusError(new Exception("Failed to load account status from API: [" + data.optString("ErrorCode") + "] " + data.optString("ErrorMessage")));
	}

	@Override
	public void onNetworkError(Exception e) {
		m_listener.onAccountStatusError(e);
	}
}
