package com.renvizo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.renvizo.app.common.UserApi;

import org.json.JSONObject;

/**
 * This activity's main purpose is essentially to implement LoginListener and
 * report the status to the user.
 * 
 */
public class LoginActivity extends Activity implements UserApi.LoginListener,
		AccountStatusChecker.AccountStatusListener, View.OnClickListener {
	/**
	 * The crash report fires on taps 10, 20, 30 and so on of the logo.
	 */
	public static final int TRIGGER_DEBUG_TAP_COUNT = 10;

	protected AccountStatusChecker m_statusChecker;
	protected int m_debugTapCount;
	
	/**
	 * Keeps track of the currently opened dialog so we can close it when we're
	 * finished.
	 */
	protected Dialog m_currentDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_statusChecker = new AccountStatusChecker(this, this);
		m_debugTapCount = 0;

		// Already logged in, so the form is skipped. finish() keeps Back from returning here.
		if (UserApi.isLoggedIn(this)) {
			m_statusChecker.showMainActivity(false);
			finish();
		} else {
			setContentView(R.layout.login);
			findViewById(R.id.logo).setOnClickListener(this);
		}
	}
	
	public void onForgotPasswordClicked(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Config.URL_FORGOT_PASSWORD));
		startActivity(intent);
	}

	public void doLogin(View view) {
		EditText email_field = (EditText) findViewById(R.id.login_email);
		EditText password_field = (EditText) findViewById(R.id.login_password);

		// onLoginError, onLoginNetworkError and onAccountStatusError dismiss this dialog without a
		// null check, so they rely on doLogin having run first.
		m_currentDialog = ProgressDialog.show(this, getString(R.string.login_loading_message), null, true);

		UserApi.login(this, email_field.getText().toString(), password_field.getText().toString(), this);
	}

	/**
	 * On successful login, the account status is checked before continuing.
	 */
	@Override
	public void onLoginSuccess(JSONObject data) {
		m_statusChecker.checkStatus();
	}

	/**
	 * If login is a failure, the progress dialog is closed and an error is
	 * shown so the user can enter new credentials.
	 */
	@Override
	public void onLoginError(JSONObject data) {
		m_currentDialog.dismiss();
		showError(getString(R.string.login_error_login));
	}

	/**
	 * If the login server can't be reached, the progress dialog is closed and
	 * a network error is shown.
	 */
	@Override
	public void onLoginNetworkError(Exception e) {
		m_currentDialog.dismiss();
		showError(getString(R.string.login_error_network));
		Log.e("FitnessPortal", "Failed to contact login server", e);
	}

	@Override
	public void onAccountStatusUpdate(AccountStatusChecker.AccountStatus status) {
		if (m_currentDialog != null) {
			m_currentDialog.dismiss();
		}

		if (status.pending) {
			m_statusChecker.showRegistrationForm();
			finish();
		} else if (status.accessible) {
			m_statusChecker.showMainActivity(true);
			finish();
		} else if (status.error) {
			showError(AccountStatusChecker.STATUS_MESSAGE_ERROR);
		} else if (status.expired) {
			m_statusChecker.openPayments();
			finish();
		} else if (status.paused) {
			showError(AccountStatusChecker.STATUS_MESSAGE_PAUSED);
		} else {
			showError(AccountStatusChecker.STATUS_MESSAGE_INACCESSIBLE);
		}
	}

	/**
	 * Displays an error message in a dialog.
	 */
	public void showError(String message) {
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_error))
			.setMessage(message)
			.setPositiveButton(getString(R.string.button_ok), null)
			.show();
	}

	@Override
	public void onAccountStatusError(Exception e) {
		// Status failures are reported to the user as network errors.
		onLoginNetworkError(e);
	}
	
	@Override
	public void onClick(View v) {
		m_debugTapCount += 1;
		
		if ((m_debugTapCount % TRIGGER_DEBUG_TAP_COUNT) == 0) {
			Application app = (Application) getApplication();
			app.sendCrashReport(this);
		}
	}
}
