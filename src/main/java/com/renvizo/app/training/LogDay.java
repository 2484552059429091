package com.renvizo.app.training;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;
import com.renvizo.app.training.activity.ActivityEditor;
import com.renvizo.app.training.biometric.BiometricDataEditor;
import com.renvizo.app.training.customData.CustomDataEditor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day of the training log, shown as a page of the MainFragment's pager: the day's items,
 * loaded from the server, followed by buttons to add an item on that day.
 *
 * @see LogDayAdapter
 * @see LogItem
 */
public class LogDay extends ScrollView implements JSONApiRequest.Callback, View.OnClickListener {
	
	public static final String API_GET_DAY = "training/getDay.php";
	
	protected MainFragment m_fragment;
	/**
	 * UTC midnight in seconds; sent as the day of every request and every new item.
	 */
	protected int          m_timestamp;
	protected LinearLayout m_items;
	protected Button       m_add_activity;
	protected Button       m_add_biometric;
	protected Button       m_add_customdata;
	
	/**
	 * @param c the context of the pager.
	 * @param timestamp the day, as the UTC midnight in seconds.
	 * @param fragment the fragment showing the log.
	 */
	public LogDay(Context c, int timestamp, MainFragment fragment){
		super(c);
		m_timestamp = timestamp;
		m_fragment = fragment;
		
		LinearLayout content = new LinearLayout(c);
		content.setOrientation(LinearLayout.VERTICAL);
		m_items = new LinearLayout(c);
		m_items.setOrientation(LinearLayout.VERTICAL);
		content.addView(m_items);
		
		m_add_activity   = addButton(content, R.string.training_add_activity);
		m_add_biometric  = addButton(content, R.string.training_add_biometric);
		m_add_customdata = addButton(content, R.string.training_add_customdata);
		addView(content);
	}
	
	/**
	 * Returns a day that is never shown, for items that only need a day to report to, such as the
	 * feedback dialog offered after an editor closes.
	 */
	public static LogDay getDummy(int timestamp, MainFragment fragment){
		// Built on the activity's context and never attached.
		return new LogDay(fragment.getActivity(), timestamp, fragment);
	}
	
	private Button addButton(LinearLayout content, int text){
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(this);
		content.addView(b);
		return b;
	}
	
	public MainFragment getFragment(){
		return m_fragment;
	}
	
	/**
	 * Fetches the items of this day from the server, then replaces the displayed ones.
	 */
	public void loadDayData(){
		try {
			JSONObject request = new JSONObject();
			request.put("dateTimestamp", m_timestamp);
			// The request is sent first and loading turned on after; each of the three callbacks
			// turns it off again.
			UserApi.get(getContext()).request(API_GET_DAY, request, this);
			m_fragment.setLoading(true);
		} catch (JSONException je) {}
	}
	
	@Override
	public void onApiSuccess(JSONObject result){
		m_fragment.setLoading(false);
		// Cleared first, so a reload replaces the day's items.
		m_items.removeAllViews();
		
		JSONArray items = result.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++){
			JSONObject data = items.optJSONObject(i);
			// Entries that are not objects are skipped.
			if (data != null)
				m_items.addView(LogItem.createFromData(data, this, m_timestamp));
		}
	}
	
	@Override
	public void onApiError(JSONObject result){
		// The error code and message come from the server's answer.
		Log.e("RenviZo", "Failed to load day: [" + result.optString("ErrorCode") + "] " + result.optString("ErrorMessage"));
		m_fragment.setLoading(false);
	}
	
	@Override
	public void onNetworkError(Exception e){
		Log.e("RenviZo", "Failed to load day due to error.", e);
		m_fragment.setLoading(false);
	}
	
	/**
	 * Opens the editor for a new item of the clicked type on this day.
	 */
	@Override
	public void onClick(View v){
		Class editor;
		// Any other view is taken as the custom data button.
		if (v == m_add_activity)       editor = ActivityEditor.class;
		else if (v == m_add_biometric) editor = BiometricDataEditor.class;
		else                           editor = CustomDataEditor.class;
		
		Intent intent = new Intent(getContext(), editor);
		intent.putExtra("timestamp", m_timestamp);
		intent.putExtra("needMoreInfo", false);
		// Started through the fragment, so the result comes back to it with OPEN_FEEDBACK_CODE.
		m_fragment.startActivityForResult(intent, MainFragment.OPEN_FEEDBACK_CODE);
	}
}
