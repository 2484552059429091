package com.renvizo.app.training.animatedSession;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;
import com.renvizo.tools.JSONTools;
import com.renvizo.tools.JSONizable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Contains the data of one week of a weight training exercise.
 * 
 *  Notice you're not supposed to create several instances of this class:
 *  You're supposed to use the method loadJSON, which will re-load the data
 *  changing the interface, instead of allowing you to directly edit the
 *  provided data object.
 * 
 */

class WeightExerciseWeek extends LinearLayout implements JSONizable,
		CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener,
		View.OnClickListener {

	public static final int NUMROWS_WIDTH = 55;
	public static final int EXPAND_BUTTON_WIDTH = 50;
	public static final int LINE_HEIGHT = 40;

	protected WeightExercise m_exercise;

	protected EditText m_edit_numSets;
	protected TableLayout m_table_sets;
	protected CheckBox m_button_expand;

	protected int m_numSets;
	/**
	 * Starts empty so regenerateSets can always read its length.
	 */
	protected WeightExerciseWeekSet[] m_sets = new WeightExerciseWeekSet[0];
	protected boolean m_done;

	protected JSONObject m_originalData;

	/**
	 * Creates the set count field, the sets table and the expand button, then
	 * loads empty data.
	 */
	public WeightExerciseWeek(WeightExercise ex) {
		super(ex.getContext());
		m_exercise = ex;

		this.setOrientation(LinearLayout.HORIZONTAL);

		m_edit_numSets = new EditText(getContext());
		m_edit_numSets
				.setBackgroundResource(R.drawable.training_as_weight_field);
		m_edit_numSets.setGravity(Gravity.CENTER);
		m_edit_numSets.setOnFocusChangeListener(this);
		m_edit_numSets.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutTools.getPixels(this, NUMROWS_WIDTH), LayoutTools
						.getPixels(this, LINE_HEIGHT), 0));
		m_edit_numSets.setInputType(InputType.TYPE_CLASS_NUMBER);
		addView(m_edit_numSets);

		m_table_sets = new TableLayout(getContext());
		m_table_sets.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		m_table_sets.setStretchAllColumns(true);
		addView(m_table_sets);

		m_button_expand = new CheckBox(getContext());
		m_button_expand.setButtonDrawable(R.drawable.training_as_expand);
		m_button_expand.setChecked(m_exercise.multiEnabled);
		m_button_expand.setOnClickListener(this);
		m_button_expand.setOnCheckedChangeListener(this);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LayoutTools.getPixels(this, EXPAND_BUTTON_WIDTH), LayoutTools
						.getPixels(this, LINE_HEIGHT), 0);
		llp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		m_button_expand.setLayoutParams(llp);
		addView(m_button_expand);
		
		// Make sure everything has a valid value if you forgot something.
		this.loadJSON(new JSONObject());
	}

	public WeightExercise getExercise() {
		return m_exercise;
	}

	public boolean getDone() {
		return m_done;
	}
	
	public void setDone(boolean done) {
		m_done = done;
	}

	@Override
	public void loadJSON(JSONObject o) {
		m_originalData = o;

		// A missing done flag reads as false.
		m_done = o.optBoolean("done");

		m_numSets = o.optInt("numSets", 1);
		// The set count is at least 1; zero or negative values are raised to 1.
		if (m_numSets <= 0) {
			m_numSets = 1;
		}

		try {
			JSONArray sets = o.getJSONArray("sets");
			m_sets = new WeightExerciseWeekSet[sets.length()];
			for (int i = 0; i < sets.length(); ++i) {
				m_sets[i] = new WeightExerciseWeekSet(this);
				m_sets[i].loadJSON(sets.getJSONObject(i));
			}
		} catch (JSONException ex) {
			// Missing or malformed sets give an empty array; regenerateSets later creates blank
			// sets.
			m_sets = new WeightExerciseWeekSet[0];
		}

		updateViews();
	}

	@Override
	public JSONObject toJSON() {
		// Fields not handled here are kept from the loaded object.
		JSONObject o = JSONTools.cloneSafe(m_originalData);

		try {
			o.put("numSets", m_numSets);
			o.put("done", m_done);

			JSONArray sets = new JSONArray();
			for (int i = 0; i < m_sets.length; ++i) {
				sets.put(m_sets[i].toJSON());
			}
			o.put("sets", sets);

		} catch (JSONException ex) {
		}

		return o;
	}

	/**
	 * Refreshes the set count field and the expand button, then rebuilds the
	 * sets.
	 */
	public void updateViews() {
		m_edit_numSets.setText(Integer.toString(m_numSets));
		m_button_expand.setChecked(m_exercise.multiEnabled);

		regenerateSets();
	}

	/**
	 * Check again how many sets do we need to fill, reusing the existing set
	 * views and creating the missing ones.
	 */
	public void regenerateSets() {
		// With multi disabled only one set is shown, while m_numSets keeps the count entered and the
		// existing sets up to it are kept, hidden, so they are saved and come back with multi.
		int numSets = m_exercise.multiEnabled ? m_numSets : 1;
		WeightExerciseWeekSet[] newSets = new WeightExerciseWeekSet[Math.max(numSets, Math.min(m_sets.length, m_numSets))];

		m_table_sets.removeAllViews();

		for (int i = 0; i < newSets.length; ++i) {
			// Existing sets keep their data; extra sets beyond the new count are dropped.
			if (i < m_sets.length) {
				// It already existed
				newSets[i] = m_sets[i];
			} else {
				// New view
				newSets[i] = new WeightExerciseWeekSet(this);
			}
			if (i < numSets)
				m_table_sets.addView(newSets[i]);
		}

		m_sets = newSets;

		m_table_sets.invalidate();
	}

	public void onNumSetsChanged() {
		try {
			// Invalid text leaves the count and views unchanged.
			m_numSets = Integer.parseInt(m_edit_numSets.getText().toString());
			if (m_numSets <= 0)
				m_numSets = 1;

			// Clearing focus fires onFocusChange, which could re-enter here.
			m_edit_numSets.clearFocus();
			regenerateSets();
		} catch (NumberFormatException ex) {
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The multi flag is stored on the exercise, so toJSON saves it.
		m_exercise.multiEnabled = isChecked;
		regenerateSets();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// Disable this listener while the new set count is applied.
			m_edit_numSets.setOnFocusChangeListener(null);
			onNumSetsChanged();
			m_edit_numSets.setOnFocusChangeListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == m_button_expand) {
			// Applies the typed count before the checked change rebuilds the sets.
			onNumSetsChanged();
		}
	}

}
