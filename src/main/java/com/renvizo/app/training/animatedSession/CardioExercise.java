package com.renvizo.app.training.animatedSession;

import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.renvizo.app.LayoutTools;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************\

	CARDIO EXERCISE:
	
	Description: An exercise made of a table of phases, a graph of the
		effort over the phases and a done checkbox.
	
	Constitution:
	
		m_phases - the different phases.
		m_effort - the effort range and unit.
		m_weekDone - the done status of each week.

\******************************************************************************/

public class CardioExercise extends AnimatedExercise
{
	/**
	 * Starts empty so the graph and the table can be built before loadJSON runs.
	 */
	protected CardioExercisePhase[] m_phases = new CardioExercisePhase[] {};
	protected CardioExerciseEffort m_effort = new CardioExerciseEffort();
	/**
	 * One flag per week of the session, indexed by the session's item week.
	 */
	protected boolean[] m_weekDone;

	protected LinearLayout m_phases_layout;
	protected TableLayout m_phases_table;
	protected CardioExercisePhaseHeader m_phase_header;
	protected CardioExercisePhaseRepeat m_phase_repeat;
	protected CardioExerciseGraph m_graph;

	public final static int SPACER_HEIGHT_DP = 5;
	public final static int PHASE_TABLE_PADDING_DP = 5;
	public final static int PHASE_GRAPH_PADDING_DP = 4;

	// -------------------------------------------------------------------------

	CardioExercise(AnimatedSessionEditor session)
	{
		super(session, "cardio");

		// The phases layout is shifted up by this much at the top and padded by as much more at
		// the bottom.
		int spacerHeight = LayoutTools.getPixels(this, SPACER_HEIGHT_DP);
		int padding = LayoutTools.getPixels(this, 8);

		// Sized to the session's week count here; loadJSON re-sizes it or empties it.
		m_weekDone = new boolean[session.getSessionNumWeeks()];

		// phases (broken into chunks)

		m_phases_layout = new LinearLayout(getContext());
		m_phases_layout.setOrientation(LinearLayout.HORIZONTAL);
		m_phases_layout.setLayoutParams(new
			LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		m_phases_layout.setPadding(
			padding,
			padding - spacerHeight,
			padding,
			padding + spacerHeight);
		addView(m_phases_layout);

			m_phases_table = new TableLayout(getContext());
			// Width 0 with weight 1 lets the table take all width the repeat view leaves free.
			m_phases_table.setLayoutParams(new
				LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			m_phases_table.setColumnStretchable(0, true); // stretch name
			m_phases_table.setColumnShrinkable(0, true); // for small screens
			m_phases_layout.addView(m_phases_table);
				// The header is kept and re-added first by updateViews, since that clears the
				// table.
				m_phase_header = new CardioExercisePhaseHeader(this);
				// var m_phase's are added here
				m_phase_repeat = new CardioExercisePhaseRepeat(this);
				m_phases_layout.addView(m_phase_repeat);

			// updateViews() will layout the table

		// graph (with the effort)

		m_graph = new CardioExerciseGraph(this);
		m_graph.setLayoutParams(new
			LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		m_graph.setPadding(padding, padding, padding, padding);
		addView(m_graph);

		// done
		
		addDoneCheckbox();
	}

	// -------------------------------------------------------------------------

	public final CardioExercisePhase[] getPhases()
	{
		return m_phases;
	}

	/**
	 * Expands linked runs of phases into playing order. A run is one or more phases with linkNext
	 * set, closed by the next unlinked phase. The run and its closing phase are played as many
	 * times as the last linkRepeat read for the current week. For
	 * example, A (linked, linkRepeat 3) followed by B (unlinked) gives A B A B A B. Every linked
	 * phase must have at least one week.
	 */
	public      CardioExercisePhase[] getLinearPhases()
	{
		LinkedList<CardioExercisePhase> p = new
			LinkedList<CardioExercisePhase>();
		int currentWeek = getSession().getItemWeek();
		int startRepeat = -1;
		int repeatCount = 0;
		int repeatTarget = 0;

		for (int q = 0; q < m_phases.length; q++)
		{
			p.add(m_phases[q]);
			if (m_phases[q].getLinkNext())
			{
				CardioExercisePhaseWeek week = m_phases[q].getWeek(currentWeek);
				if (startRepeat == -1)
				{
					startRepeat = q;
					repeatCount = 0;
				}
				// Only the last linked phase in the run sets the target count.
				repeatTarget = week.linkRepeat;
			}
			else
			{
				// The closing phase has already been added, so it is part of every pass.
				if (startRepeat >= 0 && ++repeatCount < repeatTarget)
				{
					// restart at the first linked phase (after the loop increment)
					q = startRepeat - 1;
				}
				else
				{
					startRepeat = -1;
				}
			}
		}
		return p.toArray(new CardioExercisePhase[p.size()]);
	}

	public CardioExerciseEffort getEffort()
	{
		return m_effort;
	}

	public boolean isDone()
	{
		return isDone(getSession().getItemWeek());
	}

	public boolean isDone(int week)
	{
		// Weeks past the stored flags count as not done.
		return week < m_weekDone.length ? m_weekDone[week] : false;
	}

	public void setDone(boolean status)
	{
		setDone(getSession().getItemWeek(), status);
	}

	/**
	 * Only the shown checkbox is updated, and only when the week is the one on screen.
	 */
	public void setDone(int week, boolean status)
	{
		if (week < m_weekDone.length)
			m_weekDone[week] = status;
		if (week == getSession().getItemWeek())
			setDoneCheckbox(status);
	}

	// -------------------------------------------------------------------------

	public void loadJSON(JSONObject data)
	{
		super.loadJSON(data);

		try
		{
			// A missing "phases" array keeps the previous phases; a bad entry keeps a default
			// phase in its slot.
			JSONArray phases = data.getJSONArray("phases");
			m_phases = new CardioExercisePhase[phases.length()];
			for (int q = 0; q < phases.length(); q++)
			{
				m_phases[q] = new CardioExercisePhase(this);
				try
				{
					m_phases[q].loadJSON(phases.getJSONObject(q));
				}
				catch (JSONException e)
				{
				}
			}
		}
		catch (JSONException e)
		{
		}

		try
		{
			// If "effort" is missing, the previous effort is kept.
			m_effort = CardioExerciseEffort.fromJSON(
				data.getJSONObject("effort"));
		}
		catch (JSONException e)
		{
		}

		try
		{
			JSONArray weekDone = data.getJSONArray("weekDone");
			// Sized to the session, not to the JSON array; entries past the array read as false.
			m_weekDone = new boolean[getSession().getSessionNumWeeks()];
			for (int x = 0; x < m_weekDone.length; x++)
				m_weekDone[x] = weekDone.optBoolean(x, false);
		}
		catch (JSONException e)
		{
			// Without "weekDone", every week reads as not done.
			m_weekDone = new boolean[] {};
		}

		updateViews();
	}

	public void updateViews()
	{
		// Rows are rebuilt in order: header first, then the phases.
		m_phases_table.removeAllViews();
		m_phases_table.addView(m_phase_header);
		for (int q = 0; q < m_phases.length; q++)
		{
			m_phases_table.addView(m_phases[q]);
		}
		m_phase_repeat.update();
		m_phases_table.invalidate();

		int week = getSession().getItemWeek();
		// If the week has no flag, the checkbox is left as it is.
		if (week < m_weekDone.length)
			setDoneCheckbox(m_weekDone[week]);
	}

	public JSONObject toJSON()
	{
		JSONObject o;

		o = super.toJSON();
		try
		{
			JSONArray weekDone = new JSONArray();
			for (int x = 0; x < m_weekDone.length; x++)
				weekDone.put(x, m_weekDone[x]);
			o.put("weekDone", weekDone);
		}
		catch (JSONException e)
		{
		}

		return o;
	}
}
