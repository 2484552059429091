/*
 * Base view for one exercise in the session editor: a vertical LinearLayout with an inset card
 * background and padding, which keeps the JSON object it was loaded from. recreate picks a
 * subclass from the "type" field and then calls loadJSON on it. toJSON starts from the loaded data
 * and sets "type" to this instance's type, so keys a subclass does not handle are written back
 * unchanged. Subclasses call super.loadJSON and super.toJSON first and then add their own keys.
 */
package com.renvizo.app.training.animatedSession;

import android.graphics.drawable.InsetDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;
import com.renvizo.tools.JSONTools;
import com.renvizo.tools.JSONizable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Exercise extends LinearLayout implements JSONizable {

	public static final int BACKGROUND_MARGIN_DP = 12;
	public static final int CONTENT_PADDING_DP = 24;
	
	private AnimatedSessionEditor m_session;
	protected InsetDrawable m_backgroundInset;
	protected JSONObject m_originalData;
	protected String m_type = "error";
	
	public Exercise(AnimatedSessionEditor session, String type) {
		super(session);
		m_session = session;
		m_type = type;
		m_originalData = new JSONObject();
		
		int bgPadding = LayoutTools.getPixels(this, BACKGROUND_MARGIN_DP);
		m_backgroundInset = new InsetDrawable(getContext().getResources().getDrawable(R.drawable.training_item_noarrow), bgPadding, bgPadding, bgPadding, bgPadding);
		
		this.setOrientation(LinearLayout.VERTICAL);
		setBackgroundDrawable(m_backgroundInset);
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		int contentPadding = LayoutTools.getPixels(this, CONTENT_PADDING_DP);
		setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
		
	}

	public AnimatedSessionEditor getSession() {
		return m_session;
	}
	
	@Override
	public void loadJSON(JSONObject data) {
		m_originalData = data;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject o = JSONTools.cloneSafe(m_originalData);
		try {
			o.put("type", m_type);
		} catch (JSONException ex) {
		}
		return o;
	}
	
	public static Exercise recreate(AnimatedSessionEditor session, JSONObject data) {
		String type = data.optString("type");
		Exercise ex;
		
		if (type.equals("weight")) {
			ex = new WeightExercise(session);
		} else if (type.equals("cardio")) {
			ex = new CardioExercise(session);
		} else {
			ex = new PlaceholderExercise(session);
		}
		ex.loadJSON(data);
		
		return ex;
	}
	
}
