/*
 * Builds the title row above the phase rows: three italic grey labels for phase, duration and
 * effort, each CARDIO_ROW_SIZE_DP tall with text aligned to the bottom. The name cell is given
 * zero width and weight 1, while the duration and effort cells get fixed dp widths and weight 0.
 */
package com.renvizo.app.training.animatedSession;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;

/******************************************************************************\

	Header row of the cardio phase table: phase name, duration and effort.

\******************************************************************************/

class CardioExercisePhaseHeader extends TableRow
{
	public final static String FONT_NAME = "sans-serif-light";
	public final static int FONT_SIZE_SP = 13;
	public final static int FONT_COLOR = 0xff8e8e8e;
	/**
	 * Also used by CardioExercisePhase for its row height, so header and data rows share one
	 * height.
	 */
	public final static int CARDIO_ROW_SIZE_DP = 42;
	public final static int DURATION_COL_SIZE_DP = 50;
	public final static int EFFORT_COL_SIZE_DP = 55;

	private TextView m_phaseName;
	private TextView m_duration;
	private TextView m_effort;

	public CardioExercisePhaseHeader(CardioExercise ex)
	{
		super(ex.getContext());

		Typeface font = Typeface.create(FONT_NAME, Typeface.ITALIC);
		// Same left padding as the phase name cells, so this title lines up with the names below
		// it.
		int leftPad = LayoutTools.getPixels(this, CardioExercisePhase.TEXT_PADDING_LEFT_DP);

		// left column: phase name
		// =======================

		m_phaseName = new TextView(getContext());
		m_phaseName.setText(R.string.training_as_cardio_phase);
		m_phaseName.setLayoutParams(new
			TableRow.LayoutParams(
				0,
				LayoutTools.getPixels(this, CARDIO_ROW_SIZE_DP),
				1.0f));
		m_phaseName.setPadding(leftPad, 0, 0, 0);
		m_phaseName.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		m_phaseName.setTextColor(FONT_COLOR);
		m_phaseName.setTextSize(FONT_SIZE_SP);
		m_phaseName.setTypeface(font);
		addView(m_phaseName);

		// middle column: duration
		// =======================

		m_duration = new TextView(getContext());
		m_duration.setText(R.string.training_as_cardio_duration);
		// Fixed width with weight 0, unlike the weighted name cell.
		m_duration.setLayoutParams(new
			TableRow.LayoutParams(
				LayoutTools.getPixels(this, DURATION_COL_SIZE_DP),
				LayoutTools.getPixels(this, CARDIO_ROW_SIZE_DP),
				0.0f));
		m_duration.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		m_duration.setTextColor(FONT_COLOR);
		m_duration.setTextSize(FONT_SIZE_SP);
		m_duration.setTypeface(font);
		addView(m_duration);

		// right column: effort
		// ====================

		m_effort = new TextView(getContext());
		m_effort.setText(R.string.training_as_cardio_effort);
		// Fixed width with weight 0, like the duration cell.
		m_effort.setLayoutParams(new
			TableRow.LayoutParams(
				LayoutTools.getPixels(this, EFFORT_COL_SIZE_DP),
				LayoutTools.getPixels(this, CARDIO_ROW_SIZE_DP),
				0.0f));
		m_effort.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		m_effort.setTextColor(FONT_COLOR);
		m_effort.setTextSize(FONT_SIZE_SP);
		m_effort.setTypeface(font);
		addView(m_effort);
	}
}
