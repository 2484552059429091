/*
 * Builds the header above a week's set table: a fixed-width set-count label on the left, a
 * stretching table holding one row of column titles, and a blank fixed-width cell on the right.
 * The side widths come from WeightExerciseWeek constants, so the header columns line up with the
 * set rows below. setFontData gives every header label the same light italic grey style, and the
 * title row calls back into it while it is being built. updateViews passes the refresh on to the
 * title row, whose reps title depends on the exercise.
 */
package com.renvizo.app.training.animatedSession;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;

class WeightExerciseWeekHeader extends LinearLayout
{

    public static final String FONT_FAMILY = "sans-serif-light";
    public static final int FONT_SIZE_SP = 16;
    public static final int FONT_COLOR = 0xFF7F7F7F;
    public static final int PADDING_TOP = 6; // dp
    
    private TableLayout m_table_sets;
    private Typeface m_font;
    private TextView m_numSets;
    private WeightExerciseWeekSetHeader m_sets;
    private TextView m_expand;

    public WeightExerciseWeekHeader(WeightExercise ex)
    {
        super(ex.getContext());
        
        // Created before any child view, because setFontData, which the title row's constructor
        // also calls, applies this typeface.
        m_font = Typeface.create(FONT_FAMILY, Typeface.ITALIC);
        
        // Apply graphic defaults
        setPadding(0, LayoutTools.getPixels(this, PADDING_TOP), 0, 0);
        
        m_numSets = new TextView(getContext());
        m_numSets.setLayoutParams(new LayoutParams(LayoutTools.getPixels(this, WeightExerciseWeek.NUMROWS_WIDTH), LayoutParams.WRAP_CONTENT, 0));
        setFontData(m_numSets);
        m_numSets.setText(R.string.training_as_weight_sets);
        addView(m_numSets);
        
        m_table_sets = new TableLayout(getContext());
        // Weight 1 against the side cells' weight 0 gives the table all the width left over
        // between the two fixed cells.
        m_table_sets.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        m_table_sets.setStretchAllColumns(true);
        addView(m_table_sets);
        
        m_sets = new WeightExerciseWeekSetHeader(this, ex);
        m_table_sets.addView(m_sets);
        
        // Has no text; it only takes up the expand button's width so the table above stays aligned
        // with the set rows.
        m_expand = new TextView(getContext());
        m_expand.setLayoutParams(new LayoutParams(LayoutTools.getPixels(this, WeightExerciseWeek.EXPAND_BUTTON_WIDTH), LayoutParams.WRAP_CONTENT, 0));
        setFontData(m_expand);
        addView(m_expand);
    }
    
    public void updateViews()
    {
        m_sets.updateViews();
    }
    
    public void setFontData(TextView v)
    {
        v.setGravity(Gravity.CENTER);
        v.setTextSize(FONT_SIZE_SP);
        v.setTypeface(m_font);
        v.setTextColor(FONT_COLOR);
    }
}
