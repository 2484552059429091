package com.renvizo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.renvizo.app.common.UserApi;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login, the account status outcomes, the already-logged-in start, forgot password, crash report. */
public class AccountTest extends ServerTest {

	/**
	 * Fills both fields on a freshly set up login screen and taps the login button.
	 */
	private LoginActivity submit(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		AppRunner.findByText(login, login.getString(R.string.login_button)).performClick();
		return login;
	}

	@Test
	public void paidActiveAccountOpensMain() {
		// ANNA is unpaid unless set otherwise, as the payments test relies on.
		server.setPaid(ANNA, true);
		LoginActivity login = submit(ANNA, "anna-pass");
		assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
		assertTrue(UserApi.isLoggedIn(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordAndUnreachableServerShowTheirErrors() {
		LoginActivity login = submit(ANNA, "wrong");
		assertEquals(login.getString(R.string.login_error_login), awaitDialogMessage());
		assertFalse(UserApi.isLoggedIn(login));

		server.setOffline(true);
		// Drops the first error dialog, so the message checked next is the new one.
		ShadowAlertDialog.reset();
		login = submit(ANNA, "anna-pass");
		assertEquals(login.getString(R.string.login_error_network), awaitDialogMessage());
	}

	@Test
	public void pendingAccountOpensRegistration() {
		// BEN is paid but pending, which leads to registration rather than main.
		server.setPaid(BEN, true);
		LoginActivity login = submit(BEN, "ben-pass");
		assertEquals(RegisterActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
	}

	@Test
	public void unpaidAccountOpensPaymentsWithItsKeys() {
		LoginActivity login = submit(ANNA, "anna-pass");
		Intent browser = awaitStarted(login);
		Uri uri = browser.getData();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Config.API_URI.AUTHORITY, uri.getAuthority());
		assertEquals("/api/user/startWebSession.php", uri.getPath());
		assertEquals(AccountStatusChecker.PAYMENTS_PAGE_URL, uri.getQueryParameter("url"));
		// The web session carries the logged-in user's id.
		assertEquals(UserApi.get(login).getUserId(), uri.getQueryParameter("API_UID"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void pausedAccountShowsPausedMessage() {
		// CHLOE's account is paused.
		server.setPaid(CHLOE, true);
		submit(CHLOE, "chloe-pass");
		assertEquals(AccountStatusChecker.STATUS_MESSAGE_PAUSED, awaitDialogMessage());
	}

	@Test
	public void loggedInStartGoesStraightToMain() {
		// With the keys stored, opening login starts main at once, with nothing to wait for.
		logIn(ANNA, "anna-pass");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgotPasswordOpensTheResetPage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppRunner.findByText(login, login.getString(R.string.login_forgot_password)).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Config.URL_FORGOT_PASSWORD, browser.getDataString());
	}

	@Test
	public void tenTapsOnTheLogoSendTheLog() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Logged before the taps, so the line is in the report they send.
		android.util.Log.i("AccountTest", "a line for the report");
		// Nine taps start nothing; the tenth sends the log.
		for (int i = 0; i < 9; i++)
			login.findViewById(R.id.logo).performClick();
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		login.findViewById(R.id.logo).performClick();

		Intent mail = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The report is written to logcat.txt in the app's external files folder.
		File report = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logcat.txt"), report);
		assertTrue(new String(Files.readAllBytes(report.toPath())).contains("a line for the report"));
	}
}
