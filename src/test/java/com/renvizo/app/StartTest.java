/*
 * Launches the app through AppRunner and checks that its first screen is LoginActivity, with email
 * and password fields, the login button and a forgotten-password link, each found by id or by its
 * text.
 */
package com.renvizo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

public class StartTest extends ServerTest {
	@Test
	public void launcherShowsLoginForm() {
		Activity activity = AppRunner.launch();
		assertEquals(LoginActivity.class, activity.getClass());
		assertTrue(activity.findViewById(R.id.login_email) instanceof EditText);
		assertTrue(activity.findViewById(R.id.login_password) instanceof EditText);
		assertNotNull(AppRunner.findByText(activity, activity.getString(R.string.login_button)));
		View forgot = AppRunner.findByText(activity, activity.getString(R.string.login_forgot_password));
		// isShown needs the view and every one of its ancestors to be visible, not only the view
		// itself.
		assertTrue(forgot.isShown());
	}
}
