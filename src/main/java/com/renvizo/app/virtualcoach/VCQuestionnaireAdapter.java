package com.renvizo.app.virtualcoach;

import android.content.Context;

import com.renvizo.app.R;
import com.renvizo.app.questionnaire.MultipleChoiceQuestion;
import com.renvizo.app.questionnaire.Question;
import com.renvizo.app.questionnaire.QuestionnaireAdapter;
import com.renvizo.app.questionnaire.SubmitQuestion;

/**
 * Manages the questionnaire component of the virtual coach
 */
class VCQuestionnaireAdapter extends QuestionnaireAdapter {
  /**
   * Counts the thirteen questions built below; the submit row added after them is not part of this
   * number.
   */
  public static final int TOTAL_QUESTIONS = 13;
  /**
   * Group ids stored in each question's groupId; the listeners below switch whole groups on and
   * off by these values.
   */
  public static final int Q_ALL = 0,
                          Q_SHORT = 1,
                          Q_LONG = 2,
                          Q_WEIGHT = 3;

  /**
   * Created at field initialisation so it exists before the constructor's make_* calls register it
   * on every question.
   */
  protected Listeners m_listeners = new Listeners();
  protected QuestionnaireProgressListener m_progressListener;
  protected SubmitQuestion.OnSubmitListener m_onSubmitListener;

  /**
   * Create the adapter
   *
   * @param c application context
   */
  public VCQuestionnaireAdapter(Context c) {
    // The base is told the question count up front, before any question is added.
    super(c, TOTAL_QUESTIONS);

    // Add order is display order. The listener looks questions up by questionId (0, 5, 8) and by
    // position (6, 9), so reordering these calls breaks those links.
    addQuestion(make_q0(c));
    addQuestion(make_q1(c));
    addQuestion(make_q2(c));
    addQuestion(make_q3(c));
    addQuestion(make_q4(c));
    addQuestion(make_q5(c));
    addQuestion(make_q6(c));
    addQuestion(make_q7(c));
    addQuestion(make_q8(c));
    addQuestion(make_q9(c));
    addQuestion(make_q10(c));
    addQuestion(make_q11(c));
    addQuestion(make_q12(c));
    // The submit row goes last so the "next position" check in the listeners stops at it.
    addQuestion(make_submit(c));

    // Starts on the group shared by both paths; the short or long group is switched in later by
    // question 0's answer.
    setCurrentGroup(Q_ALL);
  }

  /**
   * Set a listener for the submit button
   * 
   * @param listener the listener
   */
  public void setOnSubmitListener(SubmitQuestion.OnSubmitListener listener) {
    m_onSubmitListener = listener;
  }

  /**
   * Set a listener for when the progress moves to the next question from the current question
   *
   * @param listener the listener
   */
  public void setOnProgressListener(QuestionnaireProgressListener listener) {
    m_progressListener = listener;
  }

  /**
   * Informs the listener (if any) about a change in the current focused question, and that the next question (defined
   * by the second argument) will be the next question
   *
   * @param current the current question
   * @param next the next question after the current question
   */
  protected void notifyProgress(int current, int next) {
    if (m_progressListener != null)
      m_progressListener.onProgress(current, next);
  }

  /**
   * Informs the listener (if any) about a change in the current focused question. The next question is the same as the
   * current question
   *
   * @see VCQuestionnaireAdapter#notifyProgress(int, int)
   * @param current the current question
   */
  protected void notifyProgress(int current) {
    // Passing the same value twice tells the listener to stay on the current question.
    notifyProgress(current, current);
  }

  /** Q_ALL: choice between the short and the long questionnaire */
  private Question make_q0(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_0);
    q.groupId = Q_ALL;
    // The "short" and "long" keys are compared by string equality in Listeners, so they must stay
    // in step with it.
    q.addOption("short", R.string.vc_q_0_short);
    q.addOption("long", R.string.vc_q_0_long);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_LONG */
  private Question make_q1(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_1);
    q.groupId = Q_LONG;
    q.addOption(0, R.string.vc_q_1_0);
    q.addOption(1, R.string.vc_q_1_1);
    q.addOption(2, R.string.vc_q_1_2);
    q.addOption(3, R.string.vc_q_1_3);
    q.addOption(4, R.string.vc_q_1_4);
    q.addOption(5, R.string.vc_q_1_5);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_LONG */
  private Question make_q2(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_2);
    q.groupId = Q_LONG;
    q.addOption(0, R.string.vc_q_2_0);
    q.addOption(1, R.string.vc_q_2_1);
    q.addOption(2, R.string.vc_q_2_2);
    q.addOption(3, R.string.vc_q_2_3);
    q.addOption(4, R.string.vc_q_2_4);
    q.addOption(5, R.string.vc_q_2_5);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_LONG */
  private Question make_q3(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_3);
    q.groupId = Q_LONG;
    // Values here start at 1 and run to 6, unlike the 0-based values of questions 1 and 2.
    q.addOption(1, R.string.vc_q_3_0);
    q.addOption(2, R.string.vc_q_3_1);
    q.addOption(3, R.string.vc_q_3_2);
    q.addOption(4, R.string.vc_q_3_3);
    q.addOption(5, R.string.vc_q_3_4);
    q.addOption(6, R.string.vc_q_3_5);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_SHORT */
  private Question make_q4(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_4);
    q.groupId = Q_SHORT;
    // The stored values are 0, 2, 5, 8, 10 and do not match the option positions.
    q.addOption(0, R.string.vc_q_4_0);
    q.addOption(2, R.string.vc_q_4_1);
    q.addOption(5, R.string.vc_q_4_2);
    q.addOption(8, R.string.vc_q_4_3);
    q.addOption(10, R.string.vc_q_4_4);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_ALL: yes/no question; "yes" enables question 6 */
  private Question make_q5(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_5);
    q.groupId = Q_ALL;
    // Boolean option values; Listeners compares them with equals(true) and equals(false).
    q.addOption(true, R.string.vc_q_5_yes);
    q.addOption(false, R.string.vc_q_5_no);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_WEIGHT */
  private Question make_q6(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_6);
    q.groupId = Q_WEIGHT;
    q.addOption(3, R.string.vc_q_6_0);
    q.addOption(10, R.string.vc_q_6_1);
    q.addOption(18, R.string.vc_q_6_2);
    q.addOption(25, R.string.vc_q_6_3);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_ALL: What type of weight training would you like to do */
  private Question make_q7(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_7);
    q.groupId = Q_ALL;
    q.addOption(30, R.string.vc_q_7_general);
    q.addOption(50, R.string.vc_q_7_weightloss);
    q.addOption(100, R.string.vc_q_7_weightlift);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_LONG: number of sessions per week, used by the weekly schedule question */
  private Question make_q8(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_8);
    q.groupId = Q_LONG;
    // Values must be session counts that WeekScheduleQuestion.SESSION_LAYOUT has rows for; only 2
    // to 6 do.
    q.addOption(2, R.string.vc_q_8_2);
    q.addOption(3, R.string.vc_q_8_3);
    q.addOption(4, R.string.vc_q_8_4);
    q.addOption(5, R.string.vc_q_8_5);
    q.addOption(6, R.string.vc_q_8_6);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_LONG: What is your weekly schedule */
  private Question make_q9(Context c) {
    WeekScheduleQuestion q = new WeekScheduleQuestion(c);
    q.setTitle(R.string.vc_q_9);
    q.groupId = Q_LONG;
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_LONG */
  private Question make_q10(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_10);
    q.groupId = Q_LONG;
    q.addOption(15, R.string.vc_q_10_15);
    q.addOption(30, R.string.vc_q_10_30);
    q.addOption(45, R.string.vc_q_10_45);
    q.addOption(60, R.string.vc_q_10_60);
    q.addOption(75, R.string.vc_q_10_75);
    q.addOption(90, R.string.vc_q_10_90);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_ALL: What are your available weight equipment */
  private Question make_q11(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_11);
    q.groupId = Q_ALL;
    // A multi-select question; the listener never moves progress on after a multi choice, so the
    // user can tick several.
    q.setMulti(true);
    q.addOption("eq_exercise_ball", R.string.vc_q_11_exercise_ball);
    q.addOption("eq_medicine_ball", R.string.vc_q_11_medicine_ball);
    q.addOption("eq_elastic", R.string.vc_q_11_elastics);
    q.addOption("eq_dumbells", R.string.vc_q_11_weights);
    q.addOption("eq_trx", R.string.vc_q_11_trx);
    q.addOption("eq_machine", R.string.vc_q_11_machine);
    // "none" is just another option and does not clear the others.
    q.addOption("none", R.string.vc_q_11_none);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  /** Q_ALL: What are your available cardio equipment */
  private Question make_q12(Context c) {
    MultipleChoiceQuestion q = new MultipleChoiceQuestion(c);
    q.setTitle(R.string.vc_q_12);
    q.groupId = Q_ALL;
    q.setMulti(true);
    q.addOption("eq_cardio_elleptical", R.string.vc_q_12_elliptical);
    q.addOption("eq_cardio_treadmill", R.string.vc_q_12_treadmill);
    q.addOption("eq_cardio_bike", R.string.vc_q_12_bike);
    q.addOption("eq_cardio_rowing", R.string.vc_q_12_rowing);
    q.addOption("eq_cardio_step", R.string.vc_q_12_step);
    q.addOption("none", R.string.vc_q_12_none);
    q.setOnChoiceChangedListener(m_listeners);
    return q;
  }

  private Question make_submit(Context c) {
    SubmitQuestion q = new SubmitQuestion(c);
    q.groupId = Q_ALL;
    q.setText(R.string.vc_submit);
    q.setOnSubmitListener(m_listeners);
    return q;
  }

  /**
   * Reacts to questions being changed by the user. Behaviors implemented here:
   * <p>
   * This adapter listens to the {@link MultipleChoiceQuestion.OnChoiceChangedListener}s,
   * {@link WeekScheduleQuestion.OnChoiceChangedListener}s and {@link SubmitQuestion.OnSubmitListener}s
   * of the questions in this adapter.
   * <ol>
   * <li>Question 0 switches between the short and the long group of questions.</li>
   * <li>Question 5 enables or disables question 6.</li>
   * <li>Question 8 sets the number of sessions of the weekly schedule question.</li>
   * <li>After a single choice, the progress listener is told to move on to the next question.</li>
   * </ol>
   */
  protected class Listeners implements MultipleChoiceQuestion.OnChoiceChangedListener, WeekScheduleQuestion.OnChoiceChangedListener, SubmitQuestion.OnSubmitListener {
    /**
     * opt may be null if nothing is selected; the equals calls below would then throw, so they
     * rely on a selection existing.
     */
    public void onChoiceChanged(MultipleChoiceQuestion question) {
      Object opt = question.getSelectedOption();
      switch (question.questionId) {
        case 0:
          // Switching here leaves Q_ALL questions untouched; only the two path groups are toggled.
          if (opt.equals("short")) {
            enableGroup(Q_SHORT);
            disableGroup(Q_LONG);
          }
          else if (opt.equals("long")) {
            enableGroup(Q_LONG);
            disableGroup(Q_SHORT);
          }
          break;
        // Only question 6 depends on this yes/no answer.
        case 5:
          if (opt.equals(true))
            enableQuestion(6);
          else if (opt.equals(false))
            disableQuestion(6);
          break;
        // Position 9 must hold the WeekScheduleQuestion and the option values must be Integers, or
        // this cast fails. An unsupported count makes setNumSessions throw.
        case 8:
          ((WeekScheduleQuestion)getQuestionAt(9)).setNumSessions((Integer) opt);
          break;
      }

      // next item?
      if (!question.isMulti()) {
        // Progress works in adapter positions rather than question ids, so the id is mapped first.
        int current = getPositionFromId(question.questionId);
        // Do not signal progress past the last row, e.g. with 14 rows, position 13 stays put.
        if (current + 1 < getCount())
          notifyProgress(current, current + 1);
      }
    }

    /**
     * A week choice is always a single pick, so it always moves on when a next row exists.
     */
    public void onChoiceChanged(WeekScheduleQuestion question, boolean[] option) {
      int current = getPositionFromId(question.questionId);
      if (current + 1 < getCount())
        notifyProgress(current, current + 1);
    }

    public void onSubmit() {
      if (m_onSubmitListener != null)
        m_onSubmitListener.onSubmit();
    }
  }

  public interface QuestionnaireProgressListener {
    /**
     * Informs the listener about a change in the current focused question
     *
     * @param current the current question
     * @param next the next question after the current question
     */
    public void onProgress(int current, int next);
  }
}
