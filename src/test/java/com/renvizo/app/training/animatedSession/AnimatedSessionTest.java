package com.renvizo.app.training.animatedSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvizo.app.MainActivity;
import com.renvizo.app.R;
import com.renvizo.app.ServerTest;
import com.renvizo.app.training.FeedbackDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The animated session given on today's page: its row, its editor, its exercises and saving it. */
public class AnimatedSessionTest extends ServerTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Fragment log;

	@Before
	public void openLog() {
		controller = openMainAsAnna();
		main = controller.get();
		log = main.getSupportFragmentManager().findFragmentById(R.id.drawerContent);
		await(() -> row() != null);
	}

	/** The first view of that type under root, depth first, or null. */
	private static <T> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private AnimatedSessionItem row() {
		return find(log.getView(), AnimatedSessionItem.class);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Opens the session from its row, runs the editor as the system would, and waits for its pages. */
	private AnimatedSessionEditor open() {
		await(() -> row() != null);
		row().performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		controller.pause();
		AnimatedSessionEditor editor = Robolectric.buildActivity(AnimatedSessionEditor.class, started.intent).setup().get();
		await(() -> editor.m_pager.getAdapter() != null);
		return editor;
	}

	/** Hands the finished editor's result back to the log, which offers the feedback dialog. */
	private void close(AnimatedSessionEditor editor) {
		await(editor::isFinishing);
		shadowOf(main).receiveResult(new Intent(main, AnimatedSessionEditor.class), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		controller.resume();
		Dialog feedback = ShadowDialog.getLatestDialog();
		assertTrue(feedback instanceof FeedbackDialog && feedback.isShowing());
		feedback.dismiss();
	}

	/** Lets the drawer slide, as the frames drawn on screen would. */
	private static void frames(AnimatedSessionEditor editor) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = editor.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		await(() -> true);
	}

	private static WeightExercise weight(AnimatedSessionEditor editor) {
		return (WeightExercise) editor.getExercises().get(0);
	}

	private static CardioExercise cardio(AnimatedSessionEditor editor) {
		return (CardioExercise) editor.getExercises().get(1);
	}

	@Test
	public void rowShowsNameNotesDurationCaloriesAndPreviews() {
		AnimatedSessionItem row = row();
		assertEquals("Legs and intervals", text(row.findViewById(R.id.text_name)));
		assertEquals("Squats first, then intervals on the bike.", text(row.m_notes));
		assertEquals("0:45:00", text(row.m_duration));
		assertEquals("320", text(row.m_calories));
		await(() -> row.m_preview_1.getDrawable() != null && row.m_preview_2.getDrawable() != null);
		assertNull(row.m_preview_3.getDrawable());
	}

	@Test
	public void editorOpensOnTheMenuAndItsListOpensAnExercise() {
		AnimatedSessionEditor editor = open();
		ExerciseMenu menu = editor.m_menu;
		assertTrue(editor.m_drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals("Legs and intervals", text(menu.m_name));
		assertEquals("Squats first, then intervals on the bike.", text(menu.m_description));
		assertEquals(2, editor.m_pager.getAdapter().getCount());
		assertEquals("Bike intervals", editor.m_pager.getAdapter().getPageTitle(1));
		View second = menu.m_list.getAdapter().getView(1, null, menu.m_list);
		assertEquals("2. ", text(((ViewGroup) second).getChildAt(0)));
		assertEquals("Bike intervals", text(((ViewGroup) second).getChildAt(1)));

		menu.m_list.performItemClick(second, 1, 1);
		frames(editor);
		assertEquals(1, editor.m_pager.getCurrentItem());
		assertFalse(editor.m_drawer.isDrawerOpen(Gravity.LEFT));
		editor.m_drawer.openDrawer(Gravity.LEFT);
		frames(editor);
		assertTrue(editor.m_drawer.isDrawerOpen(Gravity.LEFT));
		menu.findViewById(R.id.button_start_training).performClick();
		frames(editor);
		assertFalse(editor.m_drawer.isDrawerOpen(Gravity.LEFT));
	}

	@Test
	public void weightExerciseShowsItsSetsAndSetsTheRestWithThePicker() {
		WeightExercise squat = weight(open());
		WeightExerciseWeek week = squat.m_week;
		assertEquals("35 kg", text(squat.m_previousload_value));
		assertEquals("3", text(week.m_edit_numSets));
		assertEquals(1, week.m_table_sets.getChildCount());
		week.m_button_expand.performClick();
		assertEquals(3, week.m_table_sets.getChildCount());
		assertEquals("12", text(week.m_sets[0].m_reps));
		assertEquals("40", text(week.m_sets[0].m_load));
		assertEquals("1:30", text(week.m_sets[0].m_rest_btn));
		assertEquals("", text(week.m_sets[2].m_reps));

		week.m_sets[2].m_rest_btn.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
		picker.setHour(2);
		picker.setMinute(15);
		((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> true);
		assertEquals("2:15", text(week.m_sets[2].m_rest_btn));
		assertEquals(135, week.m_sets[2].getRest());

		// Folding the sets to one and opening them again keeps what the hidden ones held.
		week.m_button_expand.performClick();
		assertEquals(1, week.m_table_sets.getChildCount());
		week.m_button_expand.performClick();
		assertEquals("2:15", text(week.m_sets[2].m_rest_btn));
	}

	@Test
	public void cardioExerciseShowsItsPhasesRepeatsAndEffortGraph() {
		CardioExercise bike = cardio(open());
		assertEquals(6, bike.m_phases_table.getChildCount());
		CardioExercisePhase sprint = (CardioExercisePhase) bike.m_phases_table.getChildAt(2);
		assertEquals("Sprint", text(sprint.m_text_name));
		assertEquals("0:30", text(sprint.m_text_duration));
		assertEquals("9", text(sprint.m_text_effort));

		// Warm-up, three times sprint, climb and recovery, cool-down: 1140 seconds in all.
		assertEquals("[3x]", drawnTexts(bike.m_phase_repeat).toString());
		assertEquals("[0, Duration, 1140, 0, /10, 10]", drawnTexts(bike.m_graph).toString());
		assertEquals(11, bike.m_graph.m_bars.length);
		assertTrue(bike.m_graph.m_bars[1].rect.height() > bike.m_graph.m_bars[2].rect.height());
	}

	@Test
	public void cardioPhaseWithoutWeeksGetsAnEmptyBar() throws Exception {
		server.data().getJSONArray("animatedSessions").getJSONObject(0).getJSONArray("exercises").getJSONObject(1)
			.getJSONArray("phases").put(new JSONObject().put("name", "Stretch"));
		CardioExercise bike = cardio(open());
		await(() -> bike.m_graph.m_bars != null);
		assertEquals(12, bike.m_graph.m_bars.length);
		assertEquals(0, bike.m_graph.m_bars[11].rect.width(), 0);
	}

	/** The texts the view draws. */
	private static List<String> drawnTexts(View view) {
		List<String> texts = new ArrayList<String>();
		view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void mp4PlaysAndPausesAndVideoLinkOpensTheBrowser() {
		AnimatedSessionEditor editor = open();
		AnimatedExerciseView squat = weight(editor).m_animview;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(editor, Uri.parse(squat.m_videoUrl)), new ShadowMediaPlayer.MediaInfo(4000, 0));
		squat.performClick();
		// The system hands the video view its surface once it is on screen.
		TextureView video = (TextureView) squat.m_video;
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
		await(() -> squat.m_animReady);
		assertTrue(squat.m_player.isPlaying());
		squat.performClick();
		assertFalse(squat.m_player.isPlaying());

		AnimatedExerciseView bike = cardio(editor).m_animview;
		bike.performClick();
		Intent browser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.fileUrl("bike.mp4"), browser.getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		bike.performClick();
		assertEquals(editor.getString(R.string.training_as_error_openVideoLink), awaitDialogMessage());

		// Leaving the editor while the video plays takes its views off the window and lets the player go.
		squat.performClick();
		MediaPlayer player = squat.m_player;
		assertTrue(player.isPlaying());
		editor.getWindowManager().removeViewImmediate(editor.getWindow().getDecorView());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void doneExercisesSaveTheSessionAndWhatWasEnteredComesBack() throws Exception {
		AnimatedSessionEditor editor = open();
		weight(editor).m_week.m_sets[0].m_load.setText("42");
		shadowOf(editor).clickMenuItem(R.id.save);
		close(editor);

		editor = open();
		assertEquals("42", text(weight(editor).m_week.m_sets[0].m_load));
		assertEquals("35 kg", text(weight(editor).m_previousload_value));
		weight(editor).m_done.setChecked(true);
		assertEquals(1, editor.m_pager.getCurrentItem());
		cardio(editor).m_done.setChecked(true);
		close(editor);
		await(() -> row() != null && ((android.widget.CheckBox) row().findViewById(R.id.cb_done)).isChecked());
		JSONObject session = server.account(ANNA).getJSONArray("items").getJSONObject(3).getJSONObject("session");
		assertTrue(session.getJSONArray("exercises").getJSONObject(1).getJSONArray("weekDone").getBoolean(0));
	}
}
