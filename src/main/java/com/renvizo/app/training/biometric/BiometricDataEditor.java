/*
 * An editor screen for one biometric entry: a weight and a waistline, each a number with a unit
 * spinner. When m_id is null and the screen is not being restored, it fills itself from the latest
 * biometric entry fetched from the server. The class is its own API callback, so a successful
 * fetch goes through onDataLoaded. saveData builds a JSON object with unit strings picked from
 * resource arrays by spinner position and sends it to the server. When the save completes, loading
 * is turned off and the screen closes. A failed fetch is only logged, which leaves the fields as
 * they were.
 */
package com.renvizo.app.training.biometric;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;

import com.renvizo.api.APIException;
import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;
import com.renvizo.app.training.LogItemEditor;

import org.json.JSONException;
import org.json.JSONObject;

public class BiometricDataEditor extends LogItemEditor implements JSONApiRequest.Callback
{
    protected EditText m_text_weight;
    protected Spinner m_spin_weight;
    protected EditText m_text_waistline;
    protected Spinner m_spin_waistline;
    /**
     * Spinner positions are used as indices into these arrays, so each spinner's entries must
     * follow the same order as its array.
     */
    String[] m_weight_units;
    String[] m_length_units;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.training_logbiometriceditor);
        
        m_weight_units = getResources().getStringArray(R.array.spinner_weight);
        m_length_units = getResources().getStringArray(R.array.spinner_length);
        m_text_weight = (EditText) findViewById(R.id.text_weight);
        m_spin_weight = (Spinner) findViewById(R.id.spin_weight_unit);
        m_text_waistline = (EditText) findViewById(R.id.text_waistline);
        m_spin_waistline = (Spinner) findViewById(R.id.spin_waistline_unit);
        
        // Skipped on restore, so a prefill never overwrites the state the screen is restoring.
        if (m_id == null && savedInstanceState == null)
            loadLastData();
    }

    @Override
    protected void onDataLoaded(JSONObject data)
    {
        JSONObject weight = data.optJSONObject("weight");
        JSONObject waistline = data.optJSONObject("waistline");
        int i;
        
        if (weight != null) {
            // Concatenating a double gives text such as "72.0".
            m_text_weight.setText("" + weight.optDouble("value", 0));
            String weight_unit = weight.optString("unit", "km");
            // A linear search for the unit string. If nothing matches, the spinner keeps its
            // current selection.
            for (i = 0; i < m_weight_units.length; ++i) {
                if (m_weight_units[i].equals(weight_unit)) {
                    m_spin_weight.setSelection(i);
                    break;
                }
            }
        }

        if (waistline != null) {
            m_text_waistline.setText("" + waistline.optDouble("value", 0));
            String waistline_unit = waistline.optString("unit", "km");
            for (i = 0; i < m_length_units.length; ++i) {
                if (m_length_units[i].equals(waistline_unit)) {
                    m_spin_waistline.setSelection(i);
                    break;
                }
            }
        }
        
        // Called after the fields are filled.
        super.onDataLoaded(data);
    }

    @Override
    public void saveData()
    {
        try {
            JSONObject d = new JSONObject();
            JSONObject weight = new JSONObject();
            JSONObject waistline = new JSONObject();
            
            double weight_value = 0;
            // An empty or unparsable field is saved as 0.
            try { weight_value = Double.parseDouble(m_text_weight.getText().toString()); } catch(NumberFormatException e) { }
            double waistline_value = 0;
            try { waistline_value = Double.parseDouble(m_text_waistline.getText().toString()); } catch(NumberFormatException e) { }

            weight.put("unit", m_weight_units[m_spin_weight.getSelectedItemPosition()]);
            weight.put("value", weight_value);
            d.put("weight", weight);

            waistline.put("unit", m_length_units[m_spin_waistline.getSelectedItemPosition()]);
            waistline.put("value", waistline_value);
            d.put("waistline", waistline);
            
            saveDataToServer(d, "training/addBiometricData.php");

        } catch (JSONException e) {
            Log.wtf("RenviZo", "Error building a static JSON object?");
        }
    }

    @Override
    protected void onDataSaveComplete(JSONObject response)
    {
        setLoading(false);
        finish();
    }

    public void loadLastData()
    {
        try {
            JSONObject data = new JSONObject();
            // Asks for the latest item of the biometric kind instead of a specific id.
            data.put("lastOf", "biometric");
            // The reply arrives asynchronously through onApiSuccess or onApiError.
            UserApi.get(this).request("training/getItem.php", data, this);
        } catch (JSONException e) { }
    }

    @Override
    public void onApiSuccess(JSONObject data)
    {
        onDataLoaded(data);
    }

    /**
     * Turns a server-reported error into an exception and routes it to onNetworkError, so both
     * kinds of failure are only logged.
     */
    @Override
    public void onApiError(JSONObject data)
    {
        onNetworkError(APIException.fromJSON(data));
    }

    @Override
    public void onNetworkError(Exception e)
    {
        Log.e("RenviZo", "Failed to load previous data, ignoring...");
    }
}
