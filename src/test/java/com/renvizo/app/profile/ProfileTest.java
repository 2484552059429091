/*
 * Checks the profile page reached from MainActivity's drawer and the RegisterActivity screen
 * against the accounts the ApiServer stores. The controller and main fields hold one MainActivity
 * per test: openProfile creates it on its first call, and on later calls it only clicks the drawer
 * entry again so the page is opened anew. Small helpers read and set text views and spinners,
 * idling the looper after a selection. dismissDialog waits for a message dialog, closes it and
 * returns its text. Tests act on the views, then compare what they show with server.account(...)
 * or the stored preferences. near compares colours that went through lossy compression.
 */
package com.renvizo.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvizo.app.AppRunner;
import com.renvizo.app.LoginActivity;
import com.renvizo.app.MainActivity;
import com.renvizo.app.R;
import com.renvizo.app.RegisterActivity;
import com.renvizo.app.ServerTest;
import com.renvizo.app.common.CountryAdapter;
import com.renvizo.app.common.ProvinceAdapter;
import com.renvizo.app.common.UserApi;
import com.renvizo.app.training.MainFragment;
import com.renvizo.tools.UTCDate;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen from the drawer (load, save, password, picture) and the registration screen. */
public class ProfileTest extends ServerTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/** Opens the drawer's profile page for Anna and waits for her profile and settings. */
	private void openProfile() {
		// Reusing the activity lets a second call reopen the page in the same MainActivity, as
		// after a save.
		if (main == null) {
			controller = openMainAsAnna();
			main = controller.get();
		}
		AppRunner.findByText(main, main.getString(R.string.nav_profile)).performClick();
		// Creates the page outside await's time limit: the first inflation in a run is slow.
		await(() -> true);
		// The page counts as ready only when it is the ProfileFragment, the first-name field has
		// been filled and the check box reads unchecked.
		await(() -> shown() instanceof ProfileFragment && text(main, R.id.firstname).length() > 0
				&& !((CheckBox) main.findViewById(R.id.email_questionnaire_correction)).isChecked());
	}

	private Fragment shown() {
		// The fragment in the drawer's content area; after a successful save it becomes the
		// training MainFragment, which the tests wait for.
		return main.getSupportFragmentManager().findFragmentById(R.id.drawerContent);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static Object selected(Activity a, int id) {
		// Returns the adapter's own item, so its type depends on the spinner: Integer for day and
		// year, String for month and units, a Province for the province.
		return ((Spinner) a.findViewById(id)).getSelectedItem();
	}

	private static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		// Spinner selection callbacks are posted to the looper, so this idle lets the page react,
		// for example by hiding the province, before the next check.
		await(() -> true);
	}

	private static int countryPosition(Activity a, String code) {
		Spinner country = (Spinner) a.findViewById(R.id.country);
		// Scans positions from 0 and returns the first country whose code matches.
		for (int i = 0; ; i++)
			if (((CountryAdapter.Country) country.getItemAtPosition(i)).code.equals(code))
				return i;
	}

	private static String dismissDialog() {
		String message = awaitDialogMessage();
		// Closes the dialog with its neutral button, then idles so the dismissal and anything it
		// triggers can run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await(() -> true);
		return message;
	}

	private static int centre(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Reads the centre pixel of the drawable's bitmap as ARGB, so the view must hold a
		// BitmapDrawable.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Whether each channel of the two colours differs by less than 8 (JPEG is lossy). */
	private static boolean near(int colour, int other) {
		// The shifts 0, 8, 16 and 24 pick blue, green, red and alpha; 0xFF2080E0 and 0xFF2385DD
		// differ by 3, 5, 3 and 0, so they count as near.
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs((colour >> shift & 0xFF) - (other >> shift & 0xFF)) >= 8)
				return false;
		return true;
	}

	@Test
	public void profileShowsTheAccountAndProvincesOnlyForCanada() {
		openProfile();
		assertEquals("Martin", text(main, R.id.lastname));
		assertEquals("anna@example.com", text(main, R.id.email));
		assertTrue(((CompoundButton) main.findViewById(R.id.gender_female)).isChecked());
		assertEquals(14, selected(main, R.id.birthdate_day));
		assertEquals("May", selected(main, R.id.birthdate_month));
		assertEquals(1990, selected(main, R.id.birthdate_year));
		assertEquals("Montreal", text(main, R.id.city));
		assertEquals("168.0", text(main, R.id.height_value));
		assertEquals("cm", selected(main, R.id.height_unit));
		assertEquals("km", selected(main, R.id.unit_distance));
		// The profile page shows the email_message box and hides the weight field; the
		// registration test checks the reverse.
		assertTrue(main.findViewById(R.id.email_message).isShown());
		assertFalse(main.findViewById(R.id.weight_value).isShown());
		assertTrue(main.findViewById(R.id.button_save).isShown());
		// The province spinner and its label show for the stored country, with QC selected.
		assertTrue(main.findViewById(R.id.province).isShown() && main.findViewById(R.id.province_label).isShown());
		assertEquals("QC", ((ProvinceAdapter.Province) selected(main, R.id.province)).code);

		// Picking France by its code hides both the spinner and its label as GONE, not merely
		// INVISIBLE.
		select(main, R.id.country, countryPosition(main, "FR"));
		assertEquals(View.GONE, main.findViewById(R.id.province).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.province_label).getVisibility());
	}

	@Test
	public void savedProfileAndSettingsComeBackOnTheNextLoad() throws Exception {
		openProfile();
		type(main, R.id.firstname, "Annie");
		// Month positions count from January at 0, so position 2 shows as March and UTCDate reads
		// it back as month 2.
		select(main, R.id.birthdate_month, 2);
		// Position 1 of the distance unit is "mi".
		select(main, R.id.unit_distance, 1);
		((CheckBox) main.findViewById(R.id.email_message)).setChecked(false);
		// Saving through the menu item stores profile and settings; the page then gives way to the
		// training MainFragment.
		shadowOf(main).clickMenuItem(R.id.save);
		await(() -> shown() instanceof MainFragment);
		// The server keeps the birth date in seconds, so it is turned into milliseconds before
		// UTCDate reads the zero-based month.
		assertEquals(2, new UTCDate(server.account(ANNA).getLong("birthdate") * 1000).getMonth());

		openProfile();
		assertEquals("Annie", text(main, R.id.firstname));
		assertEquals("March", selected(main, R.id.birthdate_month));
		assertEquals("mi", selected(main, R.id.unit_distance));
		assertFalse(((CheckBox) main.findViewById(R.id.email_message)).isChecked());
	}

	@Test
	public void invalidAndUsedEmailsAreRefused() {
		openProfile();
		// An address without an @ gives the invalid-email message.
		type(main, R.id.email, "anna.example.com");
		main.findViewById(R.id.button_save).performClick();
		assertEquals(main.getString(R.string.profile_error_emailInvalid), dismissDialog());
		// Ben's address belongs to another account, so the save is refused as already used and
		// Anna's stored email stays as it was.
		type(main, R.id.email, BEN);
		main.findViewById(R.id.button_save).performClick();
		assertEquals(main.getString(R.string.profile_error_emailUsed), dismissDialog());
		assertEquals(ANNA, server.account(ANNA).optString("email"));
	}

	@Test
	public void newPasswordIsSavedAndLoggedInWith() {
		openProfile();
		// The API key kept in the "user" preferences before the change; after the save it must
		// differ while the user stays logged in.
		String oldKey = main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("API_KEY", null);
		type(main, R.id.password, "new-pass");
		main.findViewById(R.id.button_save).performClick();
		await(() -> shown() instanceof MainFragment);
		assertEquals("new-pass", server.account(ANNA).optString("password"));
		assertNotEquals(oldKey, main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("API_KEY", null));
		assertTrue(UserApi.isLoggedIn(main));
	}

	@Test
	public void pickedPictureIsCroppedHereWithoutACropAppAndShowsInTheDrawer() throws Exception {
		File png = File.createTempFile("picked", ".png");
		png.deleteOnExit();
		// A 60 by 40 picture of one colour, written as PNG so that every pixel survives exactly.
		Bitmap picked = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xFF2080E0);
		try (FileOutputStream out = new FileOutputStream(png)) {
			picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		openProfile();
		main.findViewById(R.id.picture).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// No activity answers the crop intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, starting the crop intent fails, so the page crops the picture
		// itself and says so in a toast.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertEquals(main.getString(R.string.profile_error_autocrop), ShadowToast.getTextOfLatestToast());
		ImageView picture = (ImageView) main.findViewById(R.id.picture);
		// The cropped picture is 256 pixels wide; since it is one flat colour, its centre keeps
		// the exact picked colour.
		assertEquals(256, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals(0xFF2080E0, centre(picture));

		main.findViewById(R.id.button_save).performClick();
		await(() -> shown() instanceof MainFragment);
		// After the save the activity is paused and resumed, and the drawer header is then
		// awaited; near allows for the lossy copy it shows.
		controller.pause().resume();
		ImageView drawer = (ImageView) main.findViewById(R.id.profile_picture);
		await(() -> drawer.getDrawable() instanceof BitmapDrawable && near(centre(drawer), 0xFF2080E0));
	}

	@Test
	public void registrationNeedsAPasswordThenSavesWeightActivatesAndOpensMain() throws Exception {
		// Ben is made a paid member and logged in; his account starts out pending, and a
		// successful registration clears that.
		server.setPaid(BEN, true);
		logIn(BEN, "ben-pass");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		await(() -> text(register, R.id.firstname).length() > 0);
		assertTrue(register.findViewById(R.id.weight_value).isShown());
		assertTrue(register.findViewById(R.id.terms_text).isShown());
		assertFalse(register.findViewById(R.id.email_message).isShown());

		// A first save with no password shows the required-password dialog and goes no further.
		register.findViewById(R.id.button_save).performClick();
		assertEquals(register.getString(R.string.profile_error_passwordRequired), dismissDialog());
		type(register, R.id.password, "ben-new");
		type(register, R.id.weight_value, "80");
		register.findViewById(R.id.button_save).performClick();
		// Success starts MainActivity and finishes the registration screen.
		assertEquals(MainActivity.class.getName(), awaitStarted(register).getComponent().getClassName());
		assertTrue(register.isFinishing());
		JSONObject ben = server.account(BEN);
		assertFalse(ben.getBoolean("pending"));
		assertEquals("ben-new", ben.getString("password"));
		// The weight becomes the first item of Ben's log, in kg, with the value as typed.
		JSONObject weight = ben.getJSONArray("items").getJSONObject(0).getJSONObject("weight");
		assertEquals("kg", weight.getString("unit"));
		assertEquals(80, weight.getDouble("value"), 0);
		long today = System.currentTimeMillis() / 1000;
		// The item's date is the start of the current UTC day in seconds: for 200000 the remainder
		// 27200 is dropped, giving 172800.
		assertEquals(today - today % 86400, ben.getJSONArray("items").getJSONObject(0).getLong("date"));
	}

	@Test
	public void registrationReportsAWeightTheServerCannotSave() throws Exception {
		server.setPaid(BEN, true);
		logIn(BEN, "ben-pass");
		// Ben's log can't be stored: the weight's save fails, the load before it too.
		server.account(BEN).put("items", "unreadable");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		await(() -> text(register, R.id.firstname).length() > 0);
		type(register, R.id.password, "ben-new");
		type(register, R.id.weight_value, "80");
		register.findViewById(R.id.button_save).performClick();
		// The failure shows as the network-error dialog; the account stays pending and the
		// registration screen stays open.
		assertEquals(register.getString(R.string.profile_error_network), dismissDialog());
		assertTrue(server.account(BEN).getBoolean("pending"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void cancelledProfileAndSettingsRequestsReportNothing() {
		logIn(ANNA, "anna-pass");
		// A ProfileFragment whose callbacks fail the test, used only as the listener of the two
		// loaders.
		ProfileFragment listener = new ProfileFragment() {
			@Override public void onProfileLoaded(UserProfile p) { fail("profile loaded"); }
			@Override public void onSettingsLoaded(UserSettings s) { fail("settings loaded"); }
		};
		UserProfile profile = new UserProfile(RuntimeEnvironment.getApplication(), listener);
		UserSettings settings = new UserSettings(RuntimeEnvironment.getApplication(), listener);
		profile.load();
		settings.load();
		// Both loads are cancelled right after they start, so neither reply may reach the
		// listener.
		profile.cancelLoading();
		settings.cancelLoading();
		// Keeps the looper running for about a second; a late reply would call one of the
		// overrides and fail the test.
		long end = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void backOnRegistrationLogsOutToLogin() {
		logIn(BEN, "ben-pass");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Back is pressed straight away, without waiting for the form to load.
		register.onBackPressed();
		assertFalse(UserApi.isLoggedIn(register));
		assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());
	}
}
