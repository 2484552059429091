package com.renvizo.app.training.animatedSession;

import android.view.View;
import android.widget.TextView;

import com.renvizo.app.R;
import com.renvizo.app.training.LogDay;
import com.renvizo.app.training.LogItem;
import com.renvizo.tools.Timestamp;
import com.renvizo.ui.LazyImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs one animated session.
 */
public class AnimatedSessionItem
       extends LogItem
{
    protected TextView m_notes;
    protected TextView m_duration;
    protected TextView m_calories;
    protected LazyImageView m_preview_1;
    protected LazyImageView m_preview_2;
    protected LazyImageView m_preview_3;

    /**
     * Create a new log item.
     * @param  data         Associated data to this item.
     * @param  day          Log day associated with receiver
     * @param  timestamp    Timestamp of this item
     */
    public AnimatedSessionItem(JSONObject data, LogDay day, int timestamp)
    {
        super(data, day, timestamp);
        inflateLayout(R.layout.training_item_animatedsession);
        setupDisplay(data);
    }

    @Override
    public Class getEditorActivityClass()
    {
        return AnimatedSessionEditor.class;
    }

    @Override
    protected void setupDisplay(JSONObject data)
    {
        m_notes = (TextView)findViewById(R.id.notes);
        m_duration = (TextView)findViewById(R.id.duration);
        m_calories = (TextView)findViewById(R.id.calories);
        m_preview_1 = (LazyImageView)findViewById(R.id.preview_1);
        m_preview_2 = (LazyImageView)findViewById(R.id.preview_2);
        m_preview_3 = (LazyImageView)findViewById(R.id.preview_3);
        super.setupDisplay(data);
    }

    @Override
    protected void updateDisplay(JSONObject data)
    {
        super.updateDisplay(data);
        // A missing key and an explicit JSON null both hide the notes view.
        if (!data.isNull("notes")) {
            m_notes.setVisibility(View.VISIBLE);
            m_notes.setText(data.optString("notes", ""));
        }
        else
            m_notes.setVisibility(View.GONE);

        // The duration is passed as seconds to the H:M:S formatter, with 0 when it is missing.
        m_duration.setText(Timestamp.toHMSTimeString(data.optInt("duration", 0)));
        m_calories.setText(Integer.toString(data.optInt("calories", 0)));

        // Try to see if we have access to any exercises to display.
        try {
            JSONArray exercises = data.getJSONArray("exercises");
            int index = 0;
            LazyImageView[] prev = {m_preview_1, m_preview_2, m_preview_3};
            // Fills at most three previews in order; entries without a static image are skipped
            // without using up a slot, so a later exercise can fill it.
            for(int i = 0; i < exercises.length() && index < prev.length; i++) {
                try {
                    JSONObject ex = exercises.getJSONObject(i);
                    String url = ex.getString("format_static");
                    prev[index++].setImageUrl(url);
                }
                catch(JSONException e) {
                    /* nothing to do like before */
                }
            }
        }
        catch(JSONException e) {
            /* Nothing to do if we can't get its exercises. */
        }
    }

    protected void trySetPreview(LazyImageView view, JSONObject ex)
    {
        try {
            String url = ex.getString("format_static");
            view.setImageUrl(url);
        }
        catch(JSONException e) {
            /* nothing to do like before */
        }
    }
}
