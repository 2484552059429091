package com.renvizo.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.renvizo.app.common.UserApi;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;

/** Base of the tests that run the app against the stand-in server, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	public static final String ANNA = "anna@example.com", BEN = "ben@example.com", CHLOE = "chloe@example.com";

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		ApiServer.start();
		server = ApiServer.get();
		server.reset();
		UserApi.invalidate();
	}

	/**
	 * Runs the main looper, its clock going on by a frame a turn, until the condition holds, while
	 * the app's requests are answered.
	 */
	public static void await(BooleanSupplier condition) {
		// The limit is 20 seconds of real time because the server answers on its own thread; the
		// looper's clock moves only 16 ms a turn, about one frame.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				// Gives the server's thread real time to answer between turns.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Runs what became due on the turn that met the condition; with a condition already true,
		// await just drains the looper once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the app's own login call and waits for the stored keys. */
	public static void logIn(String email, String password) {
		// A refusal or a network error fails the test; success needs nothing here, as the await
		// below checks the stored login.
		UserApi.login(RuntimeEnvironment.getApplication(), email, password, new UserApi.LoginListener() {
			public void onLoginSuccess(org.json.JSONObject data) {}
			public void onLoginError(org.json.JSONObject error) { fail("login refused"); }
			public void onLoginNetworkError(Exception e) { fail("login failed: " + e); }
		});
		await(() -> UserApi.isLoggedIn(RuntimeEnvironment.getApplication()));
	}

	/** Anna, paid and logged in, in MainActivity once it shows its first page. */
	public static ActivityController<MainActivity> openMainAsAnna() {
		ApiServer.get().setPaid(ANNA, true);
		logIn(ANNA, "anna-pass");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.drawerContent) != null);
		return controller;
	}

	/** Waits for the next activity the given one starts. */
	public static Intent awaitStarted(Activity activity) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so the first non-null one is kept in the
		// array.
		await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits for a dialog other than a progress one and returns its message. */
	public static String awaitDialogMessage() {
		await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog too, so one shown during a request has to be
			// skipped.
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
