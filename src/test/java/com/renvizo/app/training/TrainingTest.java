/*
 * Exercises the training log in MainActivity's drawer: each day is a LogDay page in the fragment's
 * ViewPager, whose position is the day number counted from the epoch, and each item is a LogItem
 * row. openLog runs before each test: it opens Anna's log, sets today to the start of the current
 * UTC day in seconds and waits for today's Running row. The log starts editors for a result.
 * editor builds the started activity by hand while MainActivity is paused, and save clicks its
 * save item, waits for it to finish, hands its result back and resumes. Tests change the server's
 * stored items or go offline, then compare rows and countOn totals with what should follow.
 */
package com.renvizo.app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvizo.app.AppRunner;
import com.renvizo.app.MainActivity;
import com.renvizo.app.R;
import com.renvizo.app.ServerTest;
import com.renvizo.app.training.activity.ActivityEditor;
import com.renvizo.app.training.biometric.BiometricDataEditor;
import com.renvizo.app.training.customData.CustomDataEditor;
import com.renvizo.tools.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The training log: day pages, adding, editing, the item menu and checkbox, and errors. */
public class TrainingTest extends ServerTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private MainFragment log;
	/**
	 * Start of the current day in seconds, a whole number of Timestamp.DAY periods since the
	 * epoch.
	 */
	private int today;

	@Before
	public void openLog() {
		controller = openMainAsAnna();
		main = controller.get();
		log = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawerContent);
		// Integer division then multiplication drops the time already gone in the day; the result
		// is cast to int.
		today = (int) (System.currentTimeMillis() / 1000 / Timestamp.DAY * Timestamp.DAY);
		await(() -> row(today, "Running") != null);
	}

	private LogDay page(int timestamp) {
		// Only pages the pager has built are its children, so a day far from the current one
		// yields null.
		for (int i = 0; i < log.m_pager.getChildCount(); i++) {
			View v = log.m_pager.getChildAt(i);
			if (v instanceof LogDay && ((LogDay) v).m_timestamp == timestamp)
				return (LogDay) v;
		}
		return null;
	}

	/** The row of the named item on that day's page, or null. */
	private LogItem row(int timestamp, String name) {
		LogDay day = page(timestamp);
		for (int i = 0; day != null && i < day.m_items.getChildCount(); i++) {
			// Every child of a day's item list is cast to LogItem, and rows match only on their
			// exact text.
			LogItem item = (LogItem) day.m_items.getChildAt(i);
			if (item.m_text.getText().toString().equals(name))
				return item;
		}
		return null;
	}

	/** Runs the editor the log started, as the system would, and hands its result back. */
	private <T extends Activity> T editor(Class<T> type) {
		// The log starts editors for a result; the intent is taken from the shadow and checked to
		// be for the expected class.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// MainActivity is paused as when another activity comes to the front; save resumes it.
		controller.pause();
		T editor = Robolectric.buildActivity(type, started.intent).setup().get();
		// Lets the editor's first posted work run before the test reads its views.
		await(() -> true);
		return editor;
	}

	private void save(Activity editor) {
		shadowOf(editor).clickMenuItem(R.id.save);
		await(editor::isFinishing);
		// The editor's result code and intent go back to MainActivity, the request being
		// identified by a new intent for the editor's class.
		shadowOf(main).receiveResult(new Intent(main, editor.getClass()), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		controller.resume();
	}

	private void menu(LogItem item, int action) {
		// Calls the row's menu handler directly with a menu item carrying the action id, without
		// opening the popup.
		item.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(action));
	}

	@Test
	public void pagerOpensOnTodayWithEachTypeOfRow() {
		// A day's pager position is its timestamp divided by Timestamp.DAY.
		assertEquals(today / Timestamp.DAY, log.m_pager.getCurrentItem());
		assertTrue(row(today, "Running") instanceof com.renvizo.app.training.activity.ActivityItem);
		assertTrue(row(today, "Weight and waistline") instanceof com.renvizo.app.training.biometric.BiometricDataItem);
		assertEquals("58 bpm", ((TextView) row(today, "Resting heart rate").findViewById(R.id.value)).getText().toString());
		// Page titles use the default locale's full date style; the int is widened to long before
		// multiplying by 1000 so the product cannot overflow.
		assertEquals(log.m_adapter.getPageTitle(today / Timestamp.DAY), java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL).format(new java.util.Date(today * 1000L)));

		// The calendar jumps to a picked day, and back to today.
		shadowOf(main).clickMenuItem(R.id.action_calendar);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero; the position checked below is the picked day's
		// timestamp divided by Timestamp.DAY.
		picker.getDatePicker().updateDate(2020, 1, 29);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> true);
		assertEquals(1582934400 / Timestamp.DAY, log.m_pager.getCurrentItem());
		shadowOf(main).clickMenuItem(R.id.action_calendar);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await(() -> true);
		assertEquals(today / Timestamp.DAY, log.m_pager.getCurrentItem());
	}

	@Test
	public void refreshShowsWhatTheServerHasNow() throws Exception {
		// Removes the server's third stored item, whose row should then disappear after the
		// refresh.
		server.account(ANNA).getJSONArray("items").remove(2);
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		// Requiring the Running row as well keeps the check from passing on a page that is briefly
		// empty while it reloads.
		await(() -> row(today, "Running") != null && row(today, "Resting heart rate") == null);
	}

	@Test
	public void newActivityIsSavedShownAndAskedForFeedback() {
		// The add button is found by its label on today's page.
		AppRunner.findByText(page(today), main.getString(R.string.training_add_activity)).performClick();
		ActivityEditor editor = editor(ActivityEditor.class);
		Spinner activities = (Spinner) editor.findViewById(R.id.spin_activity);
		// The activity list loads asynchronously, and a selection made before the spinner has an
		// adapter would be lost.
		await(() -> activities.getAdapter() != null);
		((Spinner) editor.findViewById(R.id.duration_spin_mins)).setSelection(30);
		await(() -> true);
		// Position 30 of the minutes spinner gives the 30 minutes the calorie check uses, and
		// position 2 of the activity list is swimming.
		activities.setSelection(2);
		await(() -> true);
		// Swimming at effort 7 for 30 minutes, for 62 kg: 62 x 0.175 x 30.
		assertEquals("326", ((EditText) editor.findViewById(R.id.text_calories)).getText().toString());
		save(editor);

		// Saving a new activity opens a FeedbackDialog; the level and comment set in it end up on
		// the row.
		Dialog feedback = ShadowDialog.getLatestDialog();
		assertTrue(feedback instanceof FeedbackDialog);
		((FeedbackDialog) feedback).m_level.setProgress(9);
		((FeedbackDialog) feedback).m_comment.setText("Great swim");
		((FeedbackDialog) feedback).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> row(today, "Swimming") != null && row(today, "Swimming").m_feedback_text.isShown());
		assertEquals("Great swim", row(today, "Swimming").m_feedback_text.getText().toString());
		assertEquals(9, row(today, "Swimming").getFeedbackLevel());
	}

	@Test
	public void newBiometricRecordStartsFromTheLastOne() {
		AppRunner.findByText(page(today), main.getString(R.string.training_add_biometric)).performClick();
		BiometricDataEditor editor = editor(BiometricDataEditor.class);
		EditText weight = (EditText) editor.findViewById(R.id.text_weight);
		// The weight field is filled from the latest record once it has loaded, 62.0 here.
		await(() -> weight.getText().length() > 0);
		assertEquals("62.0", weight.getText().toString());
		weight.setText("61.5");
		save(editor);
		// The new record shows as one more row, making five on today's page.
		await(() -> row(today, "Weight and waistline") != null && page(today).m_items.getChildCount() == 5);
	}

	@Test
	public void customDataOffersMemberEntriesWithTheirUnit() {
		AppRunner.findByText(page(today), main.getString(R.string.training_add_customdata)).performClick();
		CustomDataEditor editor = editor(CustomDataEditor.class);
		Spinner data = (Spinner) editor.findViewById(R.id.spin_customdata);
		await(() -> data.getAdapter() != null);
		// Two custom data types are offered; choosing the second sets the unit spinner to "h".
		assertEquals(2, data.getAdapter().getCount());
		data.setSelection(1);
		await(() -> true);
		assertEquals("h", ((Spinner) editor.findViewById(R.id.spin_unit)).getSelectedItem());
		((EditText) editor.findViewById(R.id.text_value)).setText("7.5");
		save(editor);
		await(() -> row(today, "Sleep") != null);
		// The row shows the value followed by its unit.
		assertEquals("7.5 h", ((TextView) row(today, "Sleep").findViewById(R.id.value)).getText().toString());
	}

	@Test
	public void editingKeepsTheLoadedCaloriesUntilSomethingChanges() throws Exception {
		JSONObject running = server.account(ANNA).getJSONArray("items").getJSONObject(0);
		// The stored item is changed before the row is clicked, so the editor loads a duration of
		// 1800 seconds and 300 calories.
		running.put("duration", 1800).put("calories", 300);
		row(today, "Running").performClick();
		ActivityEditor editor = editor(ActivityEditor.class);
		EditText calories = (EditText) editor.findViewById(R.id.text_calories);
		Spinner activities = (Spinner) editor.findViewById(R.id.spin_activity);
		await(() -> calories.getText().length() > 0 && activities.getSelectedItem() != null);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.trainer_suggestion).getVisibility());
		// A further idle shows that no late recalculation has replaced the loaded calories.
		await(() -> true);
		assertEquals("300", calories.getText().toString());

		// Effort 10 for 30 minutes of running, for 62 kg: 62 x 0.2 x 30.
		((com.renvizo.ui.CustomSlider) editor.findViewById(R.id.seek_effort)).setValue(10);
		// Changing the effort recalculates at once: 62 x 0.2 x 30 is exactly 372.
		assertEquals("372", calories.getText().toString());
		save(editor);
		// The 1800 seconds show on the row as 0:30:00 after saving.
		await(() -> row(today, "Running") != null && "0:30:00".equals(((TextView) row(today, "Running").findViewById(R.id.duration)).getText().toString()));
	}

	@Test
	public void itemMenuMovesDuplicatesAndLeavesGroupItemsUndeletable() throws Exception {
		LogItem running = row(today, "Running");
		// openItemMenu shows a popup whose ListView adapter holds the menu items, the fourth being
		// delete.
		running.openItemMenu();
		// The activity belongs to a group: delete is disabled in its menu.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		MenuItem delete = (MenuItem) list.getAdapter().getItem(3);
		assertEquals(R.id.action_delete, delete.getItemId());
		assertFalse(delete.isEnabled());

		LogItem sleep = row(today, "Resting heart rate");
		// Duplicate asks for a day, then copies the item there while today keeps its own row.
		menu(sleep, R.id.action_duplicate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(2020, 1, 29);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// countOn reads the server's items, so these checks do not depend on which pages the pager
		// has built.
		await(() -> countOn(1582934400, "Resting heart rate") == 1);
		await(() -> row(today, "Resting heart rate") != null);

		menu(row(today, "Resting heart rate"), R.id.action_move);
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(2020, 1, 29);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Move takes the row off today's page and adds a second copy on the picked day.
		await(() -> row(today, "Running") != null && row(today, "Resting heart rate") == null);
		assertEquals(2, countOn(1582934400, "Resting heart rate"));

		menu(row(today, "Weight and waistline"), R.id.action_delete);
		await(() -> row(today, "Running") != null && row(today, "Weight and waistline") == null);
	}

	private int countOn(int timestamp, String name) {
		int n = 0;
		// Scans every stored item and counts those whose date equals the timestamp and whose name
		// matches exactly.
		JSONArray items = server.account(ANNA).optJSONArray("items");
		for (int i = 0; i < items.length(); i++)
			if (items.optJSONObject(i).optLong("date") == timestamp && items.optJSONObject(i).optString("name").equals(name))
				n++;
		return n;
	}

	@Test
	public void checkingAnItemOffersFeedbackOrAsksForMissingDetails() {
		((CheckBox) row(today, "Weight and waistline").findViewById(R.id.cb_done)).setChecked(false);
		await(() -> true);
		((CheckBox) row(today, "Weight and waistline").findViewById(R.id.cb_done)).setChecked(true);
		await(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);

		// A finished activity without a duration: the server needs more, the editor says so.
		((CheckBox) row(today, "Running").findViewById(R.id.cb_done)).setChecked(true);
		// peek leaves the started intent in place for editor to take.
		await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		ActivityEditor editor = editor(ActivityEditor.class);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.moreinfo).getVisibility());
	}

	@Test
	public void failuresShowTheirMessages() {
		// A custom value with no data type chosen is refused: the editor stays open.
		AppRunner.findByText(page(today), main.getString(R.string.training_add_customdata)).performClick();
		CustomDataEditor editor = editor(CustomDataEditor.class);
		server.setOffline(true);
		shadowOf(editor).clickMenuItem(R.id.save);
		assertEquals(main.getString(R.string.training_editor_error_save), awaitDialogMessage());
		// The positive button closes the dialog without closing the editor.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(editor.isFinishing());

		// An item ID the server does not know, with today's timestamp, makes the editor's load
		// fail.
		Intent unknown = new Intent(main, ActivityEditor.class).putExtra("itemID", "404").putExtra("timestamp", today);
		server.setOffline(false);
		Robolectric.buildActivity(ActivityEditor.class, unknown).setup();
		assertEquals(main.getString(R.string.training_editor_error_load), awaitDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		server.setOffline(true);
		// delete() is called on the row directly, without the menu, and fails because the server
		// is offline.
		row(today, "Resting heart rate").delete();
		assertEquals(main.getString(R.string.training_item_neterror), awaitDialogMessage());
	}
}
