/*
 * Shows one logged activity as a row: the constructor inflates its layout and passes the data to
 * setupDisplay, which looks up the stats views, and updateDisplay fills them from the duration,
 * calories and distance fields. Opening the row for editing goes to ActivityEditor.
 */
package com.renvizo.app.training.activity;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renvizo.app.R;
import com.renvizo.app.training.LogDay;
import com.renvizo.app.training.LogItem;
import com.renvizo.tools.JSONMeasure;
import com.renvizo.tools.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityItem extends LogItem {

	
	protected TableLayout m_stats_table;
	protected TextView m_duration;
	protected TextView m_calories;
	protected TextView m_distance;
	
	public ActivityItem(JSONObject data, LogDay day, int timestamp) {
		super(data, day, timestamp);
		inflateLayout(R.layout.training_item_activity);
		setupDisplay(data);
	}

	@Override public Class getEditorActivityClass() {
		return ActivityEditor.class;
	}

	@Override protected void setupDisplay(JSONObject data) {
		m_stats_table = (TableLayout)findViewById(R.id.stats_table);
		m_duration = (TextView)findViewById(R.id.duration);
		m_calories = (TextView)findViewById(R.id.calories);
		m_distance = (TextView)findViewById(R.id.distance);
		super.setupDisplay(data);
	}
	
	@Override protected void updateDisplay(JSONObject data) {
		super.updateDisplay(data);
		
		int duration = data.optInt("duration", 0);
		int calories = data.optInt("calories", 0);
		
		// The whole stats table is hidden when calories is 0 or missing, even if a duration or
		// distance is set.
		m_stats_table.setVisibility(calories == 0 ? View.GONE : View.VISIBLE );
		// Duration is a count of seconds, as ActivityEditor.getDuration builds it.
		m_duration.setText(Timestamp.toHMSTimeString(duration));
		m_calories.setText(Integer.toString(calories));
		
		try {
			// A missing or non-object distance field throws JSONException, so "---" is shown
			// instead.
			JSONMeasure distance = new JSONMeasure(data.getJSONObject("distance"));
			m_distance.setText(distance.toString(2));
		} catch (JSONException e) { m_distance.setText("---"); }
		
	}
	
}
