/*
 * Lets the user pick one kind of custom data, enter a numeric value for it and save it. On
 * creation it requests the list of kinds from the server, and the success callback builds a
 * filtered, name-sorted adapter for the spinner. The selected kind's id is kept in m_currentData,
 * which is set by state restore, by loaded entry data and by spinner selection. The spinner is
 * moved only once both the adapter and an id exist, so the list response and the entry data may
 * arrive in either order.
 */
package com.renvizo.app.training.customData;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.renvizo.api.APIException;
import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;
import com.renvizo.app.training.LogItemEditor;
import com.renvizo.tools.JSONArrayStringPropertyAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor for a custom data to be recorded
 */
public class CustomDataEditor
		extends LogItemEditor
		implements
				AdapterView.OnItemSelectedListener,
				JSONApiRequest.Callback
{
	/**
	 * Id of the selected custom data. It is null until it is restored, loaded or chosen in the
	 * spinner.
	 */
	protected String m_currentData;

	protected Spinner m_spinCustomDatas;
	protected EditText m_textValue;
	protected Spinner m_spinUnit;
	protected JSONArrayStringPropertyAdapter m_customDatasAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_logcustomdataeditor);

		m_spinCustomDatas = (Spinner) findViewById(R.id.spin_customdata);
		m_spinCustomDatas.setOnItemSelectedListener(this);

		m_textValue = (EditText) findViewById(R.id.text_value);

		m_spinUnit = (Spinner) findViewById(R.id.spin_unit);

		loadAvailableData();
	}

	@Override
	protected void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);

		// Only the selected id is stored in the bundle here.
		state.putString("currentData", m_currentData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);

		m_currentData = state.getString("currentData");
		// Has no effect if the list has not arrived yet; onApiSuccess repeats the sync once it
		// does.
		syncCustomDataSpinner();
	}

	@Override
	protected void onDataLoaded(JSONObject data)
	{
		// The null fallback keeps the field null when the entry has no data_id, so the spinner
		// sync is skipped.
		m_currentData = data.optString("data_id", null);
		syncCustomDataSpinner();

		m_textValue.setText(data.optString("value", ""));

		super.onDataLoaded(data);
	}

	@Override
	public void saveData()
	{
		try
		{
			JSONObject d = new JSONObject();

			// Unparseable text falls back to 0. For example, "" or "abc" sends 0, while "12.5"
			// sends 12.5.
			float value = 0;
			try
			{
				value = Float.parseFloat(m_textValue.getText().toString());
			}
			catch (NumberFormatException ignore) {}

			d.put("data_id", m_currentData);
			d.put("value", value);

			saveDataToServer(d, "training/addCustomData.php");
		}
		catch (JSONException e)
		{
			Log.wtf("RenviZo", "Error building a static JSON object?");
		}
	}

	/**
	 * Load the list of available custom data
	 */
	protected void loadAvailableData()
	{
		setLoading(true);
		// Sends an empty request body; the response goes to onApiSuccess, onApiError or
		// onNetworkError on this object.
		UserApi.get(this).request("training/listCustomData.php", new JSONObject(), this);
	}

	@Override
	public void onApiSuccess(JSONObject response)
	{
		setLoading(false);

		// Create the adapter
		m_customDatasAdapter = new JSONArrayStringPropertyAdapter(
				this, response.optJSONArray("datas"), "name", android.R.layout.simple_spinner_dropdown_item
		);
		// Keeps only entries whose member_entry is true, then sorts them by name. Spinner
		// positions refer to this filtered, sorted list.
		m_customDatasAdapter.filterByPropertyIs("member_entry", Boolean.TRUE);
		m_customDatasAdapter.sortByStringProperty("name");

		// Change the content of the spinner to the new one
		//noinspection unchecked
		m_spinCustomDatas.setAdapter(m_customDatasAdapter);

		// If we have a current data selected, sync the spinner
		syncCustomDataSpinner();
	}

	@Override
	public void onApiError(JSONObject data)
	{
		// Turns the error payload into an exception and passes it to the same handler that network
		// failures use.
		onDataLoadError(APIException.fromJSON(data));
	}

	@Override
	public void onNetworkError(Exception e)
	{
		setLoading(false);
		onDataLoadError(e);
	}

	/**
	 * Sync the spinner that allow to choose a custom data with the current custom data selected
	 */
	public void syncCustomDataSpinner()
	{
		if (m_customDatasAdapter != null && m_currentData != null) {
			// Selects the position of the entry whose id property equals m_currentData.
			m_spinCustomDatas.setSelection(m_customDatasAdapter.getItemPositionByProperty("id", m_currentData));
		}
	}

	/**
	 * Sync the form with the content of a custom data entry
	 *
	 * @param position The index of the entry in the adapter
	 */
	public void syncCustomDataItem(int position)
	{
		JSONObject data = m_customDatasAdapter.getItem(position);

		// An entry without an id gives an empty string rather than null, and that value is what
		// saveData then sends.
		m_currentData = data.optString("id", "");

		// The unit spinner holds a single entry: the unit, or "--" when it is absent. It is only
		// shown and is never read by saveData.
		String[] adapterArray = {data.optString("unit", "--")};
		m_spinUnit.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, adapterArray));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		syncCustomDataItem(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
