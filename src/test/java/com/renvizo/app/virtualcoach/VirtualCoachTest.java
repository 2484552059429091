package com.renvizo.app.virtualcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvizo.app.AppRunner;
import com.renvizo.app.MainActivity;
import com.renvizo.app.R;
import com.renvizo.app.ServerTest;
import com.renvizo.app.training.MainFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** The virtual coaching page of the drawer and its questionnaire. */
public class VirtualCoachTest extends ServerTest {
	private static final Duration FRAME = Duration.ofMillis(16);

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private VCQuestionnaire form;

	@Before
	public void openCoaching() {
		controller = openMainAsAnna();
		main = controller.get();
		// The questionnaire lays itself out again on every frame (SnapVerticalScroller.onLayout), so
		// frames run only as until() and settle() move the clock on.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(FRAME);
		tap(R.string.nav_virtualcoaching);
	}

	/** Runs the app a frame at a time, with the stand-in's replies, until the condition holds. */
	private static void until(BooleanSupplier condition) {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(FRAME);
			return condition.getAsBoolean();
		});
	}

	/** Lets a scroll run to its end, a frame at a time as on a device. */
	private static void settle() {
		for (int i = 0; i < 40; i++)
			shadowOf(Looper.getMainLooper()).idleFor(FRAME);
	}

	private Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.drawerContent);
	}

	private void tap(int text) {
		View[] view = new View[1];
		until(() -> (view[0] = AppRunner.findByText(main, main.getString(text))) != null);
		view[0].performClick();
		settle();
		form = (VCQuestionnaire) main.findViewById(R.id.vc_questionnaire);
	}

	private void pick(int question, int text) {
		AppRunner.findByText(form.m_adapter.getQuestionAt(question), main.getString(text)).performClick();
		settle();
	}

	private void pickWeek(int row) {
		((WeekScheduleQuestion) form.m_adapter.getQuestionAt(9)).m_optionButtons.getChildAt(row).performClick();
		settle();
	}

	/** Waits for the error dialog with that message and presses its button. */
	private void dismissError(int message, int button) {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		settle();
	}

	@Test
	public void homeShowsTheProgramAndAFailedLoadLeadsToTraining() {
		until(() -> AppRunner.findByText(main, main.getString(R.string.vc_button_restart)) != null);
		server.setOffline(true);
		tap(R.string.nav_virtualcoaching);
		dismissError(R.string.vc_status_error, AlertDialog.BUTTON_POSITIVE);
		until(() -> shown() instanceof MainFragment);
	}

	@Test
	public void restartOrStartOpenTheQuestionnaireAndDisableStopsTheProgram() throws Exception {
		tap(R.string.vc_button_restart);
		assertTrue(shown() instanceof VCQuestionnaireFragment);
		tap(R.string.nav_virtualcoaching);
		tap(R.string.vc_button_disable);
		until(() -> shown() instanceof MainFragment);
		assertFalse(server.account(ANNA).getBoolean("vcEnabled"));
		tap(R.string.nav_virtualcoaching);
		tap(R.string.vc_button_start);
		assertTrue(shown() instanceof VCQuestionnaireFragment);
	}

	@Test
	public void questionnaireFollowsTheAnswersAndCreatesTheProgram() throws Exception {
		tap(R.string.vc_button_restart);
		VCQuestionnaireAdapter questions = form.m_adapter;
		pick(0, R.string.vc_q_0_short);
		assertEquals(1, questions.getPositionFromId(4));
		assertEquals(1, form.getSelection());
		pick(0, R.string.vc_q_0_long);
		assertEquals(-1, questions.getPositionFromId(4));
		assertEquals(1, questions.getPositionFromId(1));
		pick(1, R.string.vc_q_1_2);
		pick(2, R.string.vc_q_2_3);
		pick(3, R.string.vc_q_3_1);
		pick(5, R.string.vc_q_5_yes);
		assertEquals(5, questions.getPositionFromId(6));
		pick(5, R.string.vc_q_5_no);
		assertEquals(-1, questions.getPositionFromId(6));
		pick(7, R.string.vc_q_7_general);
		pick(8, R.string.vc_q_8_3);
		pickWeek(0);
		pick(10, R.string.vc_q_10_45);
		pick(11, R.string.vc_q_11_weights);
		pick(12, R.string.vc_q_12_bike);

		// Four sessions instead of three: the three-day row picked before is gone.
		pick(8, R.string.vc_q_8_4);
		form.setSelection(questions.getCount() - 1);
		tap(R.string.vc_submit);
		dismissError(R.string.vc_q_error_generic, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(questions.getPositionFromId(9), form.getSelection());
		pickWeek(1);

		// The answers outlive the activity, the picked row included.
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved).pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
		main = controller.get();
		server.account(ANNA).put("virtualcoaching", false);
		tap(R.string.vc_submit);
		dismissError(R.string.vc_api_error, AlertDialog.BUTTON_NEUTRAL);
		server.account(ANNA).put("virtualcoaching", true);
		tap(R.string.vc_submit);
		until(() -> shown() instanceof MainFragment);
		assertEquals("{\"type\":\"long\",\"currentWeight\":false,\"percMuscu\":30,\"days\":\"0,2,4,5\",\"trainingLength\":45,"
				+ "\"eq\":\"eq_dumbells\",\"eqCardio\":\"eq_cardio_bike\",\"frequency\":2,\"duration\":3,\"intensity\":2}",
				server.account(ANNA).getJSONObject("vcAnswers").toString());
	}
}
