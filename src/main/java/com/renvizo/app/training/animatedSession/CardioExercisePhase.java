/*
 * Shows one phase of a cardio exercise as a table row with its name and the duration and effort of
 * the session's current week. The phase keeps one CardioExercisePhaseWeek per week, loaded from
 * JSON with its name and link flag. getWeek clamps past the last week, and getCurrentWeek resolves
 * the week through the owning exercise's session. loadJSON ends by refreshing the three text
 * cells.
 */
package com.renvizo.app.training.animatedSession;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;
import com.renvizo.tools.JSONizable;
import com.renvizo.tools.Timestamp;
import com.renvizo.ui.StringFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************\

	One phase of a cardio exercise, shown as a table row with the name,
	duration and effort of the current week.

\******************************************************************************/

class CardioExercisePhase extends TableRow implements JSONizable
{
	public final static String TEXT_FONT = "sans-serif-light";
	public final static int TEXT_SIZE_SP = 15;
	public final static int TEXT_PADDING_LEFT_DP = 10;
	public final static int TEXT_COLOR = 0xff197fd1;

	protected CardioExercise m_exercise;
	protected String m_name;
	/**
	 * When true, this phase and the following ones up to the next unlinked phase form a run that
	 * CardioExercise.getLinearPhases repeats.
	 */
	protected boolean m_linkNext;
	protected CardioExercisePhaseWeek[] m_weeks = new CardioExercisePhaseWeek[] {};

	protected TextView m_text_name;
	protected TextView m_text_duration;
	protected TextView m_text_effort;

	public CardioExercisePhase(CardioExercise ex)
	{
		super(ex.getContext());

		m_exercise = ex;

		int leftPad = LayoutTools.getPixels(this, TEXT_PADDING_LEFT_DP);
		Typeface font = Typeface.create(TEXT_FONT, Typeface.NORMAL);
		// One params object is shared by the row and all three cells; its height is the header's
		// row size, so data rows match the header row.
		TableRow.LayoutParams params = new TableRow.LayoutParams(
			TableRow.LayoutParams.MATCH_PARENT,
			LayoutTools.getPixels(this, CardioExercisePhaseHeader.CARDIO_ROW_SIZE_DP));
		setLayoutParams(params);

		// left column: phase name
		// ***********************

		m_text_name = new TextView(getContext());
		m_text_name.setBackgroundResource(R.drawable.training_as_field);
		m_text_name.setLayoutParams(params);
		m_text_name.setTextColor(TEXT_COLOR);
		m_text_name.setTextSize(TEXT_SIZE_SP);
		m_text_name.setTypeface(font);
		m_text_name.setPadding(leftPad, 0, 0, 0);
		// One line ending in an ellipsis: the table marks the name column stretchable and
		// shrinkable, so long names are cut instead of wrapping.
		m_text_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT | Gravity.CLIP_HORIZONTAL);
		m_text_name.setLines(1);
		m_text_name.setEllipsize(TextUtils.TruncateAt.END);
		addView(m_text_name);

		// middle column: duration
		// ***********************

		m_text_duration = new TextView(getContext());
		m_text_duration.setBackgroundResource(R.drawable.training_as_field);
		m_text_duration.setLayoutParams(params);
		m_text_duration.setTextColor(TEXT_COLOR);
		m_text_duration.setTextSize(TEXT_SIZE_SP);
		m_text_duration.setTypeface(font);
		m_text_duration.setGravity(Gravity.CENTER);
		addView(m_text_duration);

		// last column: effort
		// *******************

		m_text_effort = new TextView(getContext());
		m_text_effort.setBackgroundResource(R.drawable.training_as_field);
		m_text_effort.setLayoutParams(params);
		m_text_effort.setTextColor(TEXT_COLOR);
		m_text_effort.setTextSize(TEXT_SIZE_SP);
		m_text_effort.setTypeface(font);
		m_text_effort.setGravity(Gravity.CENTER);
		addView(m_text_effort);
	}

	public void updateViews()
	{
		CardioExercisePhaseWeek week = getCurrentWeek();

		m_text_name.setText(m_name);
		// With no weeks the duration and effort cells keep whatever text they had before.
		if (week != null)
		{
			m_text_duration.setText(Timestamp.toMSTimeString(week.duration));
			m_text_effort.setText(StringFormat.doubleToString(week.effort));
		}
	}

	public CardioExercise getExercise()
	{
		return m_exercise;
	}

	public String getName()
	{
		return m_name;
	}

	public boolean getLinkNext()
	{
		return m_linkNext;
	}

	public CardioExercisePhaseWeek getCurrentWeek()
	{
		return getWeek(m_exercise.getSession().getItemWeek());
	}

	public CardioExercisePhaseWeek getWeek(int week)
	{
		// Weeks past the end reuse the last entry, so with three weeks, week 5 gives m_weeks[2];
		// with no weeks the result is null.
		return
			week < m_weeks.length
				? m_weeks[week]
				: m_weeks.length > 0
					? m_weeks[m_weeks.length - 1]
					: null;
	}

	// -------------------------------------------------------------------------

	public void loadJSON(JSONObject data)
	{
		m_name = data.optString("name", "-----");
		m_linkNext = data.optBoolean("linkNext", false);

		try
		{
			// A missing weeks array leaves m_weeks as it was; an entry that is not an object stays
			// a default CardioExercisePhaseWeek while the rest still load.
			JSONArray weeks = data.getJSONArray("weeks");
			m_weeks = new CardioExercisePhaseWeek[weeks.length()];
			for (int q = 0; q < m_weeks.length; q++)
			{
				m_weeks[q] = new CardioExercisePhaseWeek();
				try
				{
					m_weeks[q].loadJSON(weeks.getJSONObject(q));
				}
				catch (JSONException e)
				{
					Log.i("RenviZo", "Failed to load week; probably broken JSONObject");
				}
			}
		}
		catch (JSONException e)
		{
			Log.i("RenviZo", "Failed to get weeks array, using empty set");
		}

		// Runs last so the row shows the name and current week just parsed.
		updateViews();
	}

	public JSONObject toJSON()
	{
		return new JSONObject();
	}
}
