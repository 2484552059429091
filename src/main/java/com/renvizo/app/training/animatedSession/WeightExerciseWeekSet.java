/*
 * A table row that edits one set: reps and load text fields, plus a rest button that opens a time
 * picker. Rest lives in m_rest as an int, and setRest is the one place that both stores it and
 * updates the button text. loadJSON fills the fields from a JSON object and shows zeros as empty
 * fields. toJSON reads the fields back, and any text that does not parse is saved as 0. The reps
 * and load fields are taken as the source of truth at save time, while rest comes from m_rest.
 */
package com.renvizo.app.training.animatedSession;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;
import com.renvizo.app.common.TimePickerDialog;
import com.renvizo.tools.JSONMeasure;
import com.renvizo.tools.JSONizable;
import com.renvizo.tools.Measure;
import com.renvizo.tools.RuntimeJSONException;
import com.renvizo.tools.Timestamp;
import com.renvizo.ui.StringFormat;

import org.json.JSONException;
import org.json.JSONObject;

class WeightExerciseWeekSet extends TableRow implements JSONizable, View.OnClickListener, TimePickerDialog.OnTimeSetListener
{
    protected int m_rest;
    protected WeightExerciseWeek m_week;
    protected JSONMeasure m_load_measure;
    protected JSONMeasure m_previousLoad;
    protected EditText m_reps;
    protected EditText m_load;
    protected Button m_rest_btn;

    public WeightExerciseWeekSet(WeightExerciseWeek week)
    {
        super(week.getContext());
        m_week = week;
        m_load_measure = new JSONMeasure(Measure.Unit.kg, 0.0);
        m_previousLoad = new JSONMeasure(Measure.Unit.kg, 0.0);
        
        // Width 0 with weight 1 splits the row into three equal cells. The one params object is
        // shared by all three views.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, LayoutTools.getPixels(getContext(), WeightExerciseWeek.LINE_HEIGHT), 1.0f);
        
        m_reps = new EditText(getContext());
        m_reps.setBackgroundResource(R.drawable.training_as_weight_field);
        m_reps.setGravity(Gravity.CENTER);
        m_reps.setLayoutParams(params);
        m_reps.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(m_reps);
        
        m_load = new EditText(getContext());
        m_load.setBackgroundResource(R.drawable.training_as_weight_field);
        m_load.setGravity(Gravity.CENTER);
        m_load.setLayoutParams(params);
        m_load.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(m_load);
        
        m_rest_btn = new Button(getContext(), null, R.style.RenviZo_EditText);
        m_rest_btn.setBackgroundResource(R.drawable.training_as_weight_field);
        m_rest_btn.setGravity(Gravity.CENTER);
        m_rest_btn.setLayoutParams(params);
        // TODO FIXME Make the style use the same background rather than doing this here...
        m_rest_btn.setBackgroundDrawable(m_reps.getBackground());
        
        // Setup default style 
        m_rest_btn.setTextAppearance(getContext(), R.style.RenviZo_EditText_TextAppearance);

        m_rest_btn.setOnClickListener(this);
        addView(m_rest_btn);
    }
    
    public void setRest(int rest)
    {
        m_rest = rest;

        // Zero or a negative rest leaves the button blank instead of showing a time.
        if (rest > 0)
            m_rest_btn.setText(Timestamp.toMSTimeString(rest));
        else
            m_rest_btn.setText("");
    }
    
    public int getRest()
    {
        return m_rest;
    }

    @Override
    public void onClick(View v)
    {
        // m_rest is split by 60 into quotient and remainder for the picker's two fields, so 150
        // gives h = 2 and m = 30. The int division already truncates before Math.round runs.
        int h = Math.round(m_rest / 60);
        int m = m_rest % 60;
        TimePickerDialog dialog = new TimePickerDialog(
            getContext(),
            this,
            h,
            m,
            true // 24h view
        );
        dialog.setTitle(R.string.training_as_weight_setRest);
        dialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        // Reverses the split in onClick, so 2 and 30 give 150. Going through setRest also
        // refreshes the button text.
        setRest(hourOfDay * 60 + minute);
    }

    @Override
    public void loadJSON(JSONObject data)
    {
        try {
            // A missing key throws JSONException, and a malformed measure may throw
            // RuntimeJSONException. Either way the load falls back to 0 kg.
            m_load_measure = new JSONMeasure(data.getJSONObject("load"));
        } catch(RuntimeJSONException e) {
            m_load_measure = new JSONMeasure(Measure.Unit.kg, 0.0);
        } catch(JSONException e) {
            m_load_measure = new JSONMeasure(Measure.Unit.kg, 0.0);
        }
        
        try {
            m_previousLoad = new JSONMeasure(data.getJSONObject("previousLoad"));
        } catch(RuntimeJSONException e) {
            m_previousLoad = new JSONMeasure(Measure.Unit.kg, 0.0);
        } catch(JSONException e) {
            m_previousLoad = new JSONMeasure(Measure.Unit.kg, 0.0);
        }

        // A missing reps value defaults to 0, which shows as an empty field.
        m_reps.setText(numberToFieldText(data.optInt("reps", 0)));
        // Fractions are kept, so 42.5 shows as 42.5. Zero shows as an empty field.
        m_load.setText(m_load_measure.value == 0 ? "" : StringFormat.doubleToString(m_load_measure.value));
        setRest(data.optInt("rest", 0));
    }

    @Override
    public JSONObject toJSON()
    {
        JSONObject o = new JSONObject();
        try {
            o.put("reps", editTextToInt(m_reps));
            try {
                // The parsed value is written into the existing measure, so the unit read by
                // loadJSON is kept. Empty or non-numeric text becomes 0.
                m_load_measure.value = Double.parseDouble(m_load.getText().toString());
            } catch(NumberFormatException e) {
                m_load_measure.value = 0;
            }
            o.put("load", m_load_measure.toJSON());
            o.put("rest", m_rest);
        } catch (JSONException e) {
        }
        // If a put throws, the object built so far is returned as it is.
        return o;
    }
    
    /**
     * Maps 0 to an empty string and any other number to its decimal text.
     */
    protected String numberToFieldText(int number)
    {
        return number == 0 ? "" : Integer.toString(number);
    }
    
    /**
     * Empty text or text that is not an integer, such as "42.5", yields 0.
     */
    protected int editTextToInt(TextView text)
    {
        int i;
        try {
            i = Integer.parseInt(text.getText().toString());
        } catch(NumberFormatException e) {
            i = 0;
        }
        return i;
    }
}
