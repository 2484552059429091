package com.renvizo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvizo.app.common.UserApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer, its pages, the status check on resume, and logout. */
public class MainActivityTest extends ServerTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void openMain() {
		controller = openMainAsAnna();
		main = controller.get();
	}

	private Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.drawerContent);
	}

	private void tap(int text) {
		AppRunner.findByText(main, main.getString(text)).performClick();
		// Waits on a condition that already holds, only to pass through await once after the tap.
		await(() -> true);
	}

	/**
	 * 0 while no bitmap is set, which never equals the opaque colour awaited.
	 */
	private static int centre(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable))
			return 0;
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void drawerShowsTheAccountAndTrainingComesFirst() throws Exception {
		TextView name = (TextView) main.findViewById(R.id.profile_name);
		ImageView picture = (ImageView) main.findViewById(R.id.profile_picture);
		// anna.png, served by the stand-in, is a plain square of this colour.
		await(() -> name.getText().length() > 0 && centre(picture) == 0xFFC83C78);
		assertEquals("Anna Martin", name.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_menu_virtualcoaching).getVisibility());
		assertTrue(shown() instanceof com.renvizo.app.training.MainFragment);

		server.account(ANNA).put("virtualcoaching", false);
		// Pausing and resuming runs the status check again, which reads the changed account.
		controller.pause().resume();
		await(() -> main.findViewById(R.id.main_menu_virtualcoaching).getVisibility() == View.GONE);
	}

	@Test
	public void nutritionAndForumAreComingSoon() {
		tap(R.string.nav_nutrition);
		assertTrue(shown() instanceof ComingSoonFragment);
		// Messaging comes between the two, so the forum page must be a new ComingSoonFragment and
		// not the nutrition one left in place.
		tap(R.string.nav_messaging);
		tap(R.string.nav_forum);
		assertTrue(shown() instanceof ComingSoonFragment);
	}

	@Test
	public void unpaidOnResumeLogsOutToPayments() {
		// Checked again on resume, an unpaid account logs out and opens payments.
		server.setPaid(ANNA, false);
		controller.pause().resume();
		Intent browser = awaitStarted(main);
		assertEquals("/api/user/startWebSession.php", browser.getData().getPath());
		assertFalse(UserApi.isLoggedIn(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void pausedOnResumeShowsTheErrorThenLogin() throws Exception {
		server.account(ANNA).put("paused", true);
		controller.pause().resume();
		assertEquals(AccountStatusChecker.STATUS_MESSAGE_PAUSED, awaitDialogMessage());
		assertFalse(UserApi.isLoggedIn(main));
		// OK on the paused message leads to login.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
	}

	@Test
	public void logoutDropsTheKeysAndReturnsToLogin() {
		tap(R.string.nav_logout);
		assertFalse(UserApi.isLoggedIn(main));
		// Logout starts login at once, with nothing to await.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
