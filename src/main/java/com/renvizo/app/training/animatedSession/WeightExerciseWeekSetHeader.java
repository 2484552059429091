/*
 * A table row of three column titles, reps, load and rest, styled through the owning header's
 * setFontData. It uses the same weight-1, zero-width params as the set rows, so each title sits
 * over its field. The reps title stays empty until updateViews sets it from the exercise's
 * repsType.
 */
package com.renvizo.app.training.animatedSession;

import android.widget.TableRow;
import android.widget.TextView;

import com.renvizo.app.R;

class WeightExerciseWeekSetHeader extends TableRow
{

    private WeightExercise m_ex;
    private TextView m_reps;
    private TextView m_load;
    private TextView m_rest;

    public WeightExerciseWeekSetHeader(WeightExerciseWeekHeader header, WeightExercise ex)
    {
        super(ex.getContext());
        m_ex = ex;
        
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        
        m_reps = new TextView(getContext());
        m_reps.setLayoutParams(params);
        header.setFontData(m_reps);
        addView(m_reps);
        
        m_load = new TextView(getContext());
        m_load.setText(R.string.training_as_weight_load);
        m_load.setLayoutParams(params);
        header.setFontData(m_load);
        addView(m_load);
        
        m_rest = new TextView(getContext());
        m_rest.setText(R.string.training_as_weight_rest);
        m_rest.setLayoutParams(params);
        header.setFontData(m_rest);
        addView(m_rest);
    }

    public void updateViews()
    {
        // The secs and mins cases get their own titles; any other repsType value shows the reps
        // title.
        switch(m_ex.repsType) {
        case secs:
            m_reps.setText(R.string.training_as_weight_secs);
            break;
        case mins:
            m_reps.setText(R.string.training_as_weight_mins);
            break;
        default:
            m_reps.setText(R.string.training_as_weight_reps);
            break;
        }
    }
}
