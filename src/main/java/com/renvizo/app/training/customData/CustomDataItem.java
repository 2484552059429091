/*
 * Shows one custom data log entry as a formatted value followed by its unit, and opens
 * CustomDataEditor when edited, unless the entry data marks it as not editable.
 */
package com.renvizo.app.training.customData;

import android.widget.TextView;

import com.renvizo.app.R;
import com.renvizo.app.training.LogDay;
import com.renvizo.app.training.LogItem;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * View displayed for a custom data
 */
public class CustomDataItem extends LogItem
{
	protected TextView m_value;

	protected boolean m_editable;

	public CustomDataItem(JSONObject data, LogDay day, int timestamp)
	{
		super(data, day, timestamp);
		inflateLayout(R.layout.training_item_customdata);
		// A missing "editable" flag counts as editable.
		m_editable = data.optBoolean("editable", true);
		setupDisplay(data);
	}

	@Override
	public Class getEditorActivityClass()
	{
		return CustomDataEditor.class;
	}

	@Override
	protected void setupDisplay(JSONObject data)
	{
		m_value = (TextView) findViewById(R.id.value);

		super.setupDisplay(data);
	}

	@Override
	protected void updateDisplay(JSONObject data)
	{
		super.updateDisplay(data);

		// For example, value 3.14159 with unit "kg" shows "3.14 kg", 2.0 shows "2", and a missing
		// value shows "0 ".
		m_value.setText(
			new DecimalFormat("#.##").format(data.optDouble("value", 0.))
			+ " " + data.optString("unit", "")
		);
	}

	@Override
	public void openEditor(boolean needMoreInfo)
	{
		// Non-editable entries ignore editor requests.
		if (m_editable) {
			super.openEditor(needMoreInfo);
		}
	}
}
