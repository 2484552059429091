package com.renvizo.app.training.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvizo.api.APIException;
import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;
import com.renvizo.app.training.LogItemEditor;
import com.renvizo.tools.JSONArrayStringPropertyAdapter;
import com.renvizo.ui.CustomSlider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity details editor
 */
public class ActivityEditor extends LogItemEditor implements JSONApiRequest.Callback {
	
	private Listeners m_listeners;
	
	private String m_currentActivity;
	
	private TextView m_sup_name, m_sup_description;
	private LinearLayout m_trainer_suggestion;
	
	private Spinner m_spinActivities;
	private Spinner m_duration_hours;
	private Spinner m_duration_mins;
	private Spinner m_duration_secs;
	private EditText m_text_distance;
	private Spinner m_spin_distance;
	private CustomSlider m_effortSlider;
	private EditText m_text_calories;
	
	private JSONArrayStringPropertyAdapter m_activitiesAdapter;
	private double m_userWeight = 0;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_logactivityeditor);
		
		m_listeners = new Listeners();
		
		// Figure out if we have to show the "set more info" message
		boolean needMoreInfo = getIntent().getExtras().getBoolean("needMoreInfo", false);
		TextView moreInfo = (TextView)findViewById(R.id.moreinfo);
		moreInfo.setVisibility(needMoreInfo ? View.VISIBLE : View.GONE);
		
		m_trainer_suggestion = (LinearLayout)findViewById(R.id.trainer_suggestion);
		
		m_sup_name = (TextView)findViewById(R.id.title);
		m_sup_description = (TextView)findViewById(R.id.description);
		
		m_spinActivities = (Spinner)findViewById(R.id.spin_activity);
		
		m_duration_hours = (Spinner)findViewById(R.id.duration_spin_hours);
		m_duration_mins = (Spinner)findViewById(R.id.duration_spin_mins);
		m_duration_secs = (Spinner)findViewById(R.id.duration_spin_secs);
		m_duration_hours.setOnItemSelectedListener(m_listeners);
		m_duration_mins.setOnItemSelectedListener(m_listeners);
		m_duration_secs.setOnItemSelectedListener(m_listeners);
		
		m_text_distance = (EditText)findViewById(R.id.text_distance);
		m_spin_distance = (Spinner)findViewById(R.id.spin_distance_unit);
		
		m_text_calories = (EditText)findViewById(R.id.text_calories);
		
		m_effortSlider = (CustomSlider)findViewById(R.id.seek_effort);
		m_effortSlider.setOnSliderChangeListener(m_listeners);
		
		loadActivities();
	}

	@Override protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Only the activity id is kept here. After a restore the spinner is synced again once the
		// adapter exists.
		state.putString("currentActivity", m_currentActivity);
	}
	
	@Override protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
		m_currentActivity = state.getString("currentActivity");
		syncActivitySpinner();
	}
	
	/**
	 * Displays the loaded activity data
	 */
	@Override protected void onDataLoaded(JSONObject data) {
		super.onDataLoaded(data);
		
		// Sort out trainer suggestion
		String sup_name = data.isNull("sup_name") ? "" : data.optString("sup_name", "");
		String sup_description = data.isNull("sup_description") ? "" : data.optString("sup_description", "");
		
		if (sup_name.length() == 0)
			m_sup_name.setVisibility(View.GONE);
		else {
			m_sup_name.setText(data.optString("sup_name"));
			m_sup_name.setVisibility(View.VISIBLE);
		}
		
		if (sup_description.length() == 0)
			m_sup_description.setVisibility(View.GONE);
		else {
			m_sup_description.setText(data.optString("sup_description"));
			m_sup_description.setVisibility(View.VISIBLE);
		}
		
		// The suggestion box is hidden only when both the name and the description are empty.
		m_trainer_suggestion.setVisibility( sup_name.length() == 0 && sup_description.length() == 0 ? View.GONE : View.VISIBLE );
		
		// Pick the right activity from the list
		m_currentActivity = data.optString("db_activity", null);
		syncActivitySpinner();
		
		// Duration
		setDuration(data.optInt("duration", 0));
		
		// Distance
		m_text_distance.setText(data.optJSONObject("distance").optString("value"));
		String distance_unit = data.optJSONObject("distance").optString("unit");
		// The unit is matched against the spinner item text. An unknown unit leaves the current
		// selection unchanged.
		for(int i=0; i<m_spin_distance.getAdapter().getCount(); i++)
			if (m_spin_distance.getAdapter().getItem(i).toString().equals(distance_unit)) {
				m_spin_distance.setSelection(i);
				break;
			}
		
		// Effort
		m_effortSlider.setValue(data.optInt("effort", 7));
		
		// Calories
		m_text_calories.setText(data.optString("calories"));
	}
	
	/**
	 * Builds a JSON object from the UI data and submits it to the server.
	 */
	@Override public void saveData() {
		try {
			JSONObject d = new JSONObject();
			JSONObject distance = new JSONObject();
			
			// Get the activity description
			JSONObject activity = (JSONObject)m_spinActivities.getSelectedItem();
			
			// Get the distance amount
			double distanceValue = 0;
			// An empty or unparsable field is sent as 0 rather than blocking the save.
			try { distanceValue = Double.parseDouble(m_text_distance.getText().toString()); } catch(NumberFormatException e) { }
			
			// Get the calories count
			int calories = 0;
			try { calories = Integer.parseInt(m_text_calories.getText().toString()); } catch(NumberFormatException e) { }
			
			// With no activity selected, db_activity is left out instead of being sent empty.
			if (activity != null) d.put("db_activity", activity.optString("id", ""));
			d.put("duration", getDuration());
			d.put("calories", calories);
			d.put("effort", m_effortSlider.getValue());
			distance.put("unit", m_spin_distance.getSelectedItem().toString());
			distance.put("value", distanceValue);
			d.put("distance", distance);
			
			saveDataToServer(d, "training/addActivity.php");
		} catch(JSONException e) {
			Log.wtf("RenviZo", "Error building a static JSON object?");
		}
	}
	
	/**
	 * Tells the server to list database activity types
	 */
	protected void loadActivities() {
		setLoading(true);
		UserApi.get(this).request("training/listDbActivities.php", new JSONObject(), this);
	}
	
	@Override public void onApiSuccess(JSONObject response) {
		setLoading(false);
		
		m_userWeight = response.optDouble("userWeight_kg", 0);
		
		m_activitiesAdapter = new JSONArrayStringPropertyAdapter(this, response.optJSONArray("activities"), "name", android.R.layout.simple_spinner_dropdown_item);
		// The list is sorted here, so positions are found by id through the adapter and never by
		// their index in the server response.
		m_activitiesAdapter.sortByStringProperty("name");
		// The listener is detached before the adapter is replaced so that the first-item selection
		// caused by the new adapter does not recompute calories. syncActivitySpinner re-attaches
		// it.
		m_spinActivities.setOnItemSelectedListener(null);
		m_spinActivities.setAdapter(m_activitiesAdapter);
		
		syncActivitySpinner();
	}
	
	@Override public void onApiError(JSONObject data) {
		onDataLoadError( APIException.fromJSON(data) );
	}
	
	@Override public void onNetworkError(Exception e) {
		setLoading(false);
		onDataLoadError(null);
	}
	
	/**
	 * Make sure the activity spinner points to the activity defined by m_currentActivity
	 */
	public void syncActivitySpinner() {
		// Both must be set before a selection can be made: the adapter arrives from the activities
		// request and the id from the loaded log data or the saved state, in either order, so each
		// of those paths calls this and the second one to arrive does the work. A new activity has
		// no id to wait for: the listener is put back once the adapter is there.
		if (m_activitiesAdapter == null || (m_currentActivity == null && m_id != null))
			return; // Initialization not complete yet, we'll do this later
		
		// The listener is detached so that this programmatic selection does not run
		// estimateCalories and overwrite the calories loaded from the server.
		m_spinActivities.setOnItemSelectedListener(null);
		if (m_currentActivity != null)
			m_spinActivities.setSelection( m_activitiesAdapter.getItemPositionByProperty("id", m_currentActivity) );
		
		// We need to re-enable the listener in a MessageQueue, once the selection event has been fired
		// (we don't want any event)
		m_spinActivities.post(new Runnable() {
			public void run() {
				m_spinActivities.setOnItemSelectedListener(m_listeners);
			}
		});
	}
	
	/**
	 * Sets the activity duration
	 * @param secs
	 */
	public void setDuration(int secs) {
		// The value is split into hours, minutes and seconds, and each part is used as a spinner
		// position. For example 3725 s gives 1 h, 2 min, 5 s. Hours are capped at 23 because
		// positions are assumed to run from 0 to 23.
		int h = secs/3600; secs -= h*3600;
		int m = secs/60; secs -= m*60;
		int s = secs;
		
		h = h > 23 ? 23 : h;
		
		// As in syncActivitySpinner, the listener is off while the loaded duration is selected, so
		// it does not overwrite the loaded calories.
		m_duration_hours.setOnItemSelectedListener(null);
		m_duration_mins.setOnItemSelectedListener(null);
		m_duration_secs.setOnItemSelectedListener(null);
		m_duration_hours.setSelection(h);
		m_duration_mins.setSelection(m);
		m_duration_secs.setSelection(s);
		m_duration_secs.post(new Runnable() {
			public void run() {
				m_duration_hours.setOnItemSelectedListener(m_listeners);
				m_duration_mins.setOnItemSelectedListener(m_listeners);
				m_duration_secs.setOnItemSelectedListener(m_listeners);
			}
		});
	}
	
	/**
	 * Returns the selected activity duration in seconds
	 */
	public int getDuration() {
		// This is the inverse of setDuration, and it relies on each spinner position being equal
		// to its numeric value.
		int r = 0;
		r += m_duration_secs.getSelectedItemPosition();
		r += m_duration_mins.getSelectedItemPosition()*60;
		r += m_duration_hours.getSelectedItemPosition()*3600;
		return r;
	}
	
	/**
	 * Estimates the number of calories burned based on the activity, user weight, and effort.
	 * Updates the calories text box.
	 */
	protected void estimateCalories(int effortValue) {
		JSONObject activity = (JSONObject)m_spinActivities.getSelectedItem();
		if (activity == null) return;
		
		try {
			JSONObject zones = activity.getJSONObject("zonesTable");
			// The zones table is keyed by the effort value as a string, such as "7". A missing key
			// or missing table throws, and the calories field is then left unchanged.
			double density = zones.getDouble(Integer.toString(effortValue));
			// Calories = weight in kg × zone value × duration in minutes. For example 70 kg × 0.1
			// × 1800 s / 60 = 210. With no weight from the server the result is 0.
			int calories = (int)Math.round( m_userWeight*density*getDuration()/60.0 );
			m_text_calories.setText(Integer.toString(calories));
		} catch (JSONException e) {}
	}
	
	/**
	 * Handles various activity events
	 */
	protected class Listeners
		implements CustomSlider.OnSliderChangeListener,
					AdapterView.OnItemSelectedListener {
		
		@Override public void onSliderChange(CustomSlider slider, float value) {
			estimateCalories((int)value);
		}
		
		/**
		 * Called when the activity or duration spinner selection changes
		 */
		@Override public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			if (parent == m_spinActivities) {
				// This keeps m_currentActivity following what the user picks, so a later sync or
				// state save preserves it.
				m_currentActivity = ((JSONObject)m_spinActivities.getSelectedItem()).optString("id", "");
			}
			
			// Re-estimate calories
			estimateCalories((int)m_effortSlider.getValue());
		}
		
		@Override public void onNothingSelected(AdapterView<?> parent) { }

	}

}
