/*
 * Holds the duration, effort and link repeat count that one cardio phase has for one week, read
 * from a JSON object and written back to one.
 */
package com.renvizo.app.training.animatedSession;

import com.renvizo.tools.JSONizable;

import org.json.JSONException;
import org.json.JSONObject;

class CardioExercisePhaseWeek implements JSONizable {

	public int duration;
	public double effort;
	
	public int linkRepeat;
	
	@Override
	public void loadJSON(JSONObject data) {
		duration = data.optInt("duration", 0);
		effort = data.optDouble("effort", 0);
		// A missing linkRepeat reads as 1, so an unlinked or unsaved group repeats once and is
		// drawn as "1x".
		linkRepeat = data.optInt("linkRepeat", 1);
	}

	@Override
	public JSONObject toJSON() {
		JSONObject data = new JSONObject();
		try {
			data.put("duration", duration);
			data.put("effort", effort);
			data.put("linkRepeat", linkRepeat);
		} catch (JSONException ex) {
		}
		
		return data;
	}
	
}
