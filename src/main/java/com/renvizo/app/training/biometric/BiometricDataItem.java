/*
 * A log list entry that shows one biometric record's weight and waistline. The constructor
 * inflates the item layout and then calls setupDisplay. That method looks up the two text views
 * before handing over to the base class. updateDisplay formats each stored measure, or shows "---"
 * when its key is missing. getEditorActivityClass ties this item to BiometricDataEditor for
 * editing.
 */
package com.renvizo.app.training.biometric;

import android.widget.TextView;

import com.renvizo.app.R;
import com.renvizo.app.training.LogDay;
import com.renvizo.app.training.LogItem;
import com.renvizo.tools.JSONMeasure;

import org.json.JSONException;
import org.json.JSONObject;

public class BiometricDataItem extends LogItem
{
    protected TextView m_weight;
    protected TextView m_waistline;

    public BiometricDataItem(JSONObject data, LogDay day, int timestamp)
    {
        super(data, day, timestamp);
        inflateLayout(R.layout.training_item_biometric);
        setupDisplay(data);
    }

    @Override
    public Class getEditorActivityClass()
    {
        return BiometricDataEditor.class;
    }

    @Override
    protected void setupDisplay(JSONObject data)
    {
        // The views are looked up before super.setupDisplay, so they are already set if the base
        // class goes on to call updateDisplay.
        m_weight = (TextView) findViewById(R.id.weight);
        m_waistline = (TextView) findViewById(R.id.waistline);
        
        super.setupDisplay(data);
    }

    @Override
    protected void updateDisplay(JSONObject data)
    {
        // The base display is updated first, and then the two measures are written.
        super.updateDisplay(data);

        try {
            // getJSONObject throws JSONException when the key is absent, and that case shows
            // "---".
            JSONMeasure weight = new JSONMeasure(data.getJSONObject("weight"));
            m_weight.setText(weight.toString(1));
        } catch(JSONException e) {
            m_weight.setText("---");
        }
        
        try {
            JSONMeasure waistline = new JSONMeasure(data.getJSONObject("waistline"));
            m_waistline.setText(waistline.toString(1));
        } catch(JSONException e) {
            m_waistline.setText("---");
        }
    }
}
