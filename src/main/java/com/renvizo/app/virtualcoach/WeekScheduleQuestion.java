package com.renvizo.app.virtualcoach;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;
import com.renvizo.app.questionnaire.MultipleChoiceQuestion;
import com.renvizo.app.questionnaire.Question;

/**
 * Represents a week schedule of what sessions will occur on what day within a 7-day period
 */
class WeekScheduleQuestion extends Question {

  public static final int DAYS_IN_CYCLE = 7;
  public static final int DEFAULT_NUM_SESSIONS = 2;
  /**
   * ARGB colours: active days are opaque white and inactive days are the same white with partial
   * alpha.
   */
  public static final int DAY_ACTIVE = 0xFFFFFFFF;
  public static final int DAY_INACTIVE = 0x55FFFFFF;
  public static final int DAY_FONT_SIZE_SP = 24;

  /** the session templates for each number of sessions a week */
  public static final boolean[][][] SESSION_LAYOUT = {
      {
          new boolean[0]
      },{
          new boolean[0]
      },{
          new boolean[] { true,  false, false, true,  false, false, false },
          new boolean[] { false, true,  false, false, true,  false, false },
          new boolean[] { false, false, true,  false, false, true,  false }
      },{
          new boolean[] { true,  false, true,  false, true,  false, false },
          new boolean[] { false, true,  false, true,  false, true,  false },
          new boolean[] { false, true,  false, true,  false, false, true  }
      },{
          new boolean[] { true,  true,  false, true,  false, true,  false },
          new boolean[] { true,  false, true,  false, true,  true,  false },
          new boolean[] { false, true,  true,  false, true,  true,  false }
      },{
          new boolean[] { true,  true,  true,  false, true,  true,  false },
          new boolean[] { true,  true,  false, true,  true,  true,  false },
          new boolean[] { true,  false, true,  true,  true,  false, true  }
      },{
          new boolean[] { true,  true,  true,  true,  true,  true,  false },
          new boolean[] { true,  true,  true,  false, true,  true,  true  },
          new boolean[] { true,  true,  false, true,  true,  true,  true  }
      }
  };

  protected OnChoiceChangedListener m_choiceListener;
  protected LinearLayout m_optionButtons;
  protected ClickListener m_clickListener = new ClickListener();

  /**
   * Seven days, all false until a button is clicked. After a click this array is the button's tag,
   * so it is shared with that layout.
   */
  protected boolean[] m_selected = new boolean[] {
      false, false, false, false, false, false, false
  };
  protected int m_numSessions;

  public WeekScheduleQuestion(Context c) {
    super(c);
    m_optionButtons = new LinearLayout(c);
    m_optionButtons.setOrientation(LinearLayout.VERTICAL);
    m_optionButtons.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    addView(m_optionButtons);

    setNumSessions(DEFAULT_NUM_SESSIONS);
  }

  @Override
  public Parcelable saveQuestionState() {
    Bundle state = new Bundle();
    // -1 means no button is checked; only the first checked position is saved.
    int select = -1;
    WeekButton btn;
    for (int i = 0; i < m_optionButtons.getChildCount(); ++i) {
      btn = (WeekButton)m_optionButtons.getChildAt(i);
      if (btn.isChecked()) { select = i; break; }
    }
    state.putInt("selectedOption", select);
    state.putInt("numSessions", m_numSessions);
    return state;
  }

  @Override
  public void loadQuestionState(Parcelable state) {
    Bundle s = (Bundle)state;
    // This rebuilds the buttons and clears m_selected, so it must run before the checked state is
    // restored.
    setNumSessions(s.getInt("numSessions"));
    int selected = s.getInt("selectedOption");
    for (int i = 0; i < m_optionButtons.getChildCount(); ++i)
      ((WeekButton)m_optionButtons.getChildAt(i)).setChecked(false);

    // A saved index is assumed to be valid for the restored session count.
    if (selected >= 0) {
      ((WeekButton)m_optionButtons.getChildAt(selected)).setChecked(true);
      m_selected = (boolean[])m_optionButtons.getChildAt(selected).getTag();
    }
  }

  /**
   * Sets the number of sessions and shows the weekly schedule options for that number of
   * sessions.
   *
   * @param sessions the number of sessions in a weekly schedule
   * @throws IllegalArgumentException if there is no schedule for the given number of sessions
   */
  public void setNumSessions(int sessions) {
    // Views are cleared and the count is stored before validation, so an invalid value leaves an
    // empty list and a bad m_numSessions.
    m_optionButtons.removeAllViews();
    m_selected = new boolean[DAYS_IN_CYCLE];
    m_numSessions = sessions;
    // Only 2 to 6 pass, because lower entries hold only an empty layout.
    if (sessions < 0 || sessions >= SESSION_LAYOUT.length || SESSION_LAYOUT[sessions][0].length < 1)
      throw new IllegalArgumentException("The number of sessions is invalid: it must be 2-" +
          (SESSION_LAYOUT.length - 1) + " inclusive");
    for (boolean[] layout: SESSION_LAYOUT[sessions])
      addWeekOption(layout);
  }

  /**
   * Get the selected option. This is an array with each element indicating whether the
   * corresponding day has a session or not.
   *
   * @return the selected option
   */
  public boolean[] getSelectedOption() {
    return m_selected;
  }

  public void setOnChoiceChangedListener(OnChoiceChangedListener listener) {
    m_choiceListener = listener;
  }

  /**
   * Creates a button for selecting a weekly schedule
   *
   * @param week the weekly schedule
   */
  protected void addWeekOption(boolean[] week) {
    // A 5 dp margin around each option.
    int p = LayoutTools.getPixels(this, MultipleChoiceQuestion.BUTTON_MARGIN_DP);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.setMargins(p, p, p, p);
    WeekButton btn = new WeekButton(getContext());
    btn.setWeek(week);
    btn.setOnClickListener(m_clickListener);
    btn.setLayoutParams(params);
    m_optionButtons.addView(btn);
  }

  public interface OnChoiceChangedListener {
    /**
     * Called when the user selects a weekly schedule
     *
     * @param question the question
     * @param option the new selected option
     */
    public void onChoiceChanged(WeekScheduleQuestion question, boolean[] option);
  }

  /**
   * A button for a weekly schedule. The button shows during which day this week sessions occur
   */
  public static class WeekButton extends LinearLayout {
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    protected boolean m_checked = false;

    /**
     * The button for a weekly schedule
     *
     * @param c context
     */
    public WeekButton(Context c) {
      super(c);
      int p = LayoutTools.getPixels(c, MultipleChoiceQuestion.BUTTON_PADDING_DP);
      setOrientation(LinearLayout.HORIZONTAL);
      setPadding(p, p, p, p);
      setBackgroundResource(R.drawable.blue_button);
    }

    /**
     * Changes the checked state. This is for visual purposes and does not actually change the
     * internal state of the question containing this button.
     *
     * @see WeekScheduleQuestion#getSelectedOption()
     *
     * @param checked checked state
     */
    public void setChecked(boolean checked) {
      m_checked = checked;
      refreshDrawableState();
    }

    /**
     * @return true if checked
     */
    public boolean isChecked() {
      return m_checked;
    }

    /**
     * Set the session days for this button. Each element in the array corresponds to one day and
     * the array is expected to have length 7.
     *
     * @param week active days
     */
    public void setWeek(boolean[] week) {
      removeAllViews();
      LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
      params.gravity = Gravity.CENTER;
      // The names array needs at least as many entries as the week array's length, or the indexing
      // fails.
      String[] names = getContext().getResources().getStringArray(R.array.days_1l_names);
      for (int d = 0; d < week.length; ++d)
        addView(createDayLabel(d, names[d], week[d], params));
      // The tag carries the layout array that the click handler reads back as the selection.
      setTag(week);
    }

    /**
     * Create the text field for a given day
     *
     * @param day the day (0-index)
     * @param name name of the day
     * @param active if a session exists on this day
     */
    protected TextView createDayLabel(int day, String name, boolean active, LayoutParams params) {
      TextView tv = new TextView(getContext());
      tv.setTextColor(active ? DAY_ACTIVE : DAY_INACTIVE);
      tv.setTextSize(DAY_FONT_SIZE_SP);
      tv.setText(name);
      tv.setLayoutParams(params);
      tv.setGravity(Gravity.CENTER);
      return tv;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
      // The extra slot reserves room for the checked state that may be merged in.
      final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
      if (isChecked()) mergeDrawableStates(drawableState, CHECKED_STATE_SET);
      return drawableState;
    }
  }

  protected class ClickListener implements View.OnClickListener {
    public void onClick(View btn) {
      // Selecting a week stores the layout array itself, not a copy.
      m_selected = (boolean[])btn.getTag();
      for (int i = 0; i < m_optionButtons.getChildCount(); ++i)
        ((WeekButton)m_optionButtons.getChildAt(i)).setChecked(m_optionButtons.getChildAt(i) == btn);
      if (m_choiceListener != null)
        m_choiceListener.onChoiceChanged(WeekScheduleQuestion.this, m_selected);
    }
  }
}
