/*
 * Weight exercise card made of a previous-load row, a week header and a WeightExerciseWeek editor,
 * followed by the parent's done checkbox. Every week's JSON is kept in m_weeks, but only the week
 * the session currently selects is shown. loadJSON feeds that week to the shared editor, and
 * toJSON writes the editor's data back at the same index. Done flags are stored per week and reach
 * the editor and the checkbox only for the selected week. The multi, load and reps settings apply
 * to the whole exercise.
 */
package com.renvizo.app.training.animatedSession;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;
import com.renvizo.tools.JSONTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightExercise extends AnimatedExercise {

	public static enum RepsType {
		reps,
		mins,
		secs
	}
	
	public static final String FONT_FAMILY = "sans-serif-light";
	public static final int FONT_SIZE_SP = 16;
	public static final int FONT_COLOR = 0xff7f7f7f;
	
	public boolean multiEnabled = false;
	public boolean loadEnabled = false;
	public RepsType repsType = RepsType.reps;
	
	protected JSONArray m_weeks;
	protected WeightExerciseWeek m_week;
	protected WeightExerciseWeekHeader m_header;
	protected TextView m_previousload_value;
	
	WeightExercise(AnimatedSessionEditor session) {
		super(session, "weight");
		// The previous-load row and the header share this params object and its margins. The week
		// editor gets a new one, with the top margin moved to the bottom.
		int padding = LayoutTools.getPixels(this, 8);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
		llp.setMargins(padding, padding, padding, 0);
		
		addPreviousLoad(llp, padding);
	
		m_header = new WeightExerciseWeekHeader(this);
		m_header.setLayoutParams(llp);
		addView(m_header);
		
		m_week = new WeightExerciseWeek(this);
		llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
		llp.setMargins(padding, 0, padding, padding);
		m_week.setLayoutParams(llp);
		addView(m_week);
		
		addDoneCheckbox();
	}
	
	protected void addPreviousLoad(LinearLayout.LayoutParams llp, int padding) {
		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setLayoutParams(llp);
		layout.setPadding(padding, padding, padding, 0);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		Typeface font = Typeface.create(FONT_FAMILY, Typeface.ITALIC);
		
		TextView label = new TextView(this.getContext());
		label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		setFontData(label, font);
		label.setText(this.getContext().getString(R.string.training_as_weight_previousload));
		label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		label.setTextSize(FONT_SIZE_SP);
		label.setTypeface(font);
		label.setTextColor(FONT_COLOR);
		layout.addView(label);
		
		m_previousload_value = new TextView(this.getContext());
		m_previousload_value.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		m_previousload_value.setTextAppearance(this.getContext(), R.style.RenviZo_EditText_TextAppearance);
		m_previousload_value.setText("--");
		m_previousload_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		layout.addView(m_previousload_value);
		
		addView(layout);
	}
	
	@Override
	public boolean isDone() {
		return isDone(getSession().getItemWeek());
	}

	@Override
	public boolean isDone(int w) {
		boolean success = false;
		try {
			// Any JSON error, such as an index past the array or a missing "done" key, counts as
			// not done.
			success = m_weeks.getJSONObject(w).getBoolean("done");
		} catch (JSONException ex) {
		}
		
		return success;
	}

	@Override
	public void setDone(boolean done) {
		setDone(getSession().getItemWeek(), done);
	}

	@Override
	public void setDone(int w, boolean done) {
		try {
			m_weeks.getJSONObject(w).put("done", done);
		} catch (JSONException ex) {
		}
		
		// Only the selected week is on screen, so for any other week only the JSON changes.
		if (w == getSession().getItemWeek()) {
			m_week.setDone(done);
			setDoneCheckbox(done);
		}
	}

	@Override
	public void loadJSON(JSONObject data) {
		super.loadJSON(data);
		
		this.multiEnabled = data.optBoolean("multiEnabled", false);
		this.loadEnabled = data.optBoolean("loadEnabled", false);
		try {
			// An unknown reps_type keeps the previous value and skips refreshing the header.
			this.repsType = RepsType.valueOf(data.optString("reps_type", "reps"));
			m_header.updateViews();
		} catch (IllegalArgumentException ex) {
		}
		
		try {
			m_weeks = data.getJSONArray("weeks");
			// The session's current week picks the entry, so week 2 loads m_weeks[2]. If the array
			// or that index is missing, the editor keeps the empty data it loaded when it was
			// built.
			m_week.loadJSON(m_weeks.getJSONObject(this.getSession().getItemWeek()));
			
			if (m_week.m_sets.length > 0) {
				// The first set's previous load is shown for the whole exercise.
				m_previousload_value.setText(m_week.m_sets[0].m_previousLoad.toString(0));
			} else {
				m_previousload_value.setText("--");
			}
			
			setDoneCheckbox(m_week.getDone());
		} catch (JSONException ex) {
		}
	}

	@Override
	public JSONObject toJSON() {
		JSONObject o = super.toJSON();
		try {
			o.put("multiEnabled", this.multiEnabled);
			o.put("loadEnabled", this.loadEnabled);
			o.put("reps_type", this.repsType.name());
			
			JSONArray weeks = JSONTools.cloneSafe(m_weeks);
			// Only the selected week's entry is replaced, and the other weeks stay as they were
			// loaded.
			weeks.put(getSession().getItemWeek(), m_week.toJSON());
			
			o.put("weeks", weeks);
			
		} catch (JSONException ex) {
		}
		
		return o;
	}
	
	public void setFontData(TextView v, Typeface font) {
		v.setTextSize(FONT_SIZE_SP);
		v.setTypeface(font);
		v.setTextColor(FONT_COLOR);
	}
}
