package com.renvizo.app.virtualcoach;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.renvizo.api.APIException;
import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;
import com.renvizo.app.questionnaire.MultipleChoiceQuestion;
import com.renvizo.app.questionnaire.QuestionException;
import com.renvizo.app.questionnaire.Questionnaire;
import com.renvizo.app.questionnaire.SubmitQuestion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of a questionnaire for the creation of a Virtual Coaching
 */
class VCQuestionnaire
		extends Questionnaire
		implements
				SubmitQuestion.OnSubmitListener,
				VCQuestionnaireAdapter.QuestionnaireProgressListener
{
	@SuppressWarnings("WeakerAccess")
	public static final String API_VC_CREATE = "virtualcoach/create.php";

	/// Days for the short form
	public static final String DEFAULT_SHORT_DAYS = "0,1,5,6";

	/// Session length for the short form
	public static final int DEFAULT_SHORT_SESSIONLENGTH = 45;

	/**
	 * The adapter of this view
	 */
	protected VCQuestionnaireAdapter m_adapter;

	/**
	 * The listener to warn when a questionnaire was submitted
	 */
	protected VCListener m_vcListener;

	/**
	 * Initializer
	 *
	 * @param c The context of the parent Activity
	 */
	public VCQuestionnaire(Context c)
	{
		super(c);

		m_adapter = new VCQuestionnaireAdapter(c);
		m_adapter.setOnSubmitListener(this);
		m_adapter.setOnProgressListener(this);
		setAdapter(m_adapter);
	}

	/**
	 * Change the listener for the questionnaire submission
	 *
	 * @param listener The listener of the questionnaire submission
	 */
	public void setVCListener(VCListener listener)
	{
		m_vcListener = listener;
	}

	@Override
	public void onProgress(int currentQuestion, int nextQuestion)
	{
		// Moves the view to the next question once the current one is answered.
		scrollToPosition(nextQuestion, 0);
	}

	@Override
	public void onSubmit()
	{
		try {
			JSONObject o = new JSONObject();

			// Throws QuestionException if question 0 has no valid answer, which stops the whole
			// submission before any request.
			boolean isLong = getSelectedType().equals("long");

			o.put("type",          getSelectedType());

			// The long form sends activity details from questions 1 to 3; the short form only
			// sends the level from question 4.
			if (isLong) {
				o.put("frequency", getSelectedActivityFrequency());
				o.put("duration",  getSelectedActivityDuration());
				o.put("intensity", getSelectedActivityIntensity());
			}
			else {
				o.put("level",     getSelectedLevel());
			}

			boolean currentWeight = getSelectedWeightExperience();
			o.put("currentWeight", currentWeight);
			// The experience level is asked, and sent, only if the user has weight experience.
			if (currentWeight) {
				o.put("experience", getSelectedWeightExperienceLevel());
			}

			o.put("percMuscu",     getSelectedWeightPerc());

			// Only the long form reads the schedule and session length; the short form uses the
			// fixed defaults.
			if (isLong) {
				o.put("days",            getSelectedDays());
				o.put("trainingLength",  getSelectedSessionLength());
			}
			else {
				o.put("days",            DEFAULT_SHORT_DAYS);
				o.put("trainingLength",  DEFAULT_SHORT_SESSIONLENGTH);
			}

			o.put("eq",     getSelectedWeightExercises());
			o.put("eqCardio", getSelectedCardioExercises());

			Log.d("RenviZo", o.toString(2));

			UserApi.get(getContext()).request(API_VC_CREATE, o, new VCAPIListener());
		}
		catch (QuestionException e) {
			// An error code of 0 falls back to a generic message; the question id lets the dialog
			// scroll to the faulty question.
			showError(e.getErrorCode() == 0 ? R.string.vc_q_error_generic : e.getErrorCode(), e.getQuestionId());
		}
		catch (JSONException e) {
			Log.wtf("RenviZo", "Unexpected error while creating VC object to submit", e);
		}
	}

	/// --- Generic access to the data

	/**
	 * Get the type of workout selected by the user
	 *
	 * @throws QuestionException if the user didn't choose a type of workout
	 */
	public String getSelectedType() throws QuestionException
	{
		Object opt = getMultiQuestion(0).getSelectedOption();
		// Anything other than exactly "short" or "long" counts as unanswered.
		if (opt == null || !(opt.equals("short") || opt.equals("long"))) throw new QuestionException(0, "No version of the form selected!");
		return (String) opt;
	}

	/**
	 * Get the exercises that will be performed with weights selected by the user
	 *
	 * @return a comma-separated list of IDs
	 * @throws QuestionException if the user didn't select any exercise
	 */
	public String getSelectedWeightExercises() throws QuestionException
	{
		String exs = "";
		// Each id gets a leading comma, so the string is empty only when nothing is selected;
		// "a","b" gives ",a,b".
		for (Object ex : getMultiQuestion(11).getSelectedOptions()) exs += "," + (String) ex;
		if (exs.isEmpty()) {
			throw new QuestionException(11, "No weight exercise selected");
		}
		// Drops the leading comma: ",a,b" becomes "a,b".
		return exs.substring(1, exs.length());
	}

	/**
	 * Get the exercises that will be performed by the user for the cardio part of the workout
	 *
	 * @return a comma-separated list of IDs
	 * @throws QuestionException if the user didn't select any exercise
	 */
	public String getSelectedCardioExercises() throws QuestionException
	{
		String exs = "";
		// Same as the weight list but from question 12.
		for (Object ex : getMultiQuestion(12).getSelectedOptions()) exs += "," + (String) ex;
		if (exs.isEmpty()) {
			throw new QuestionException(12, "No weight exercise selected");
		}
		return exs.substring(1, exs.length());
	}

	/**
	 * Get the current activity frequency
	 *
	 * @throws QuestionException if the user didn't choose an activity frequency
	 */
	public int getSelectedActivityFrequency() throws QuestionException
	{
		return _multiIntValue(1, "Invalid activity frequency");
	}

	/**
	 * Get the average duration of the activity of the user
	 *
	 * @throws QuestionException if the user didn't choose an activity duration
	 */
	public int getSelectedActivityDuration() throws QuestionException
	{
		return _multiIntValue(2, "Invalid activity duration");
	}

	/**
	 * Get the average intensity of the activity of the user
	 *
	 * @throws QuestionException if the user didn't choose an activity intensity
	 */
	public int getSelectedActivityIntensity() throws QuestionException
	{
		return _multiIntValue(3, "Invalid activity intensity");
	}

	/**
	 * Level value that is sent to the server
	 *
	 * @throws QuestionException if the user didn't select a level
	 */
	public int getSelectedLevel() throws QuestionException
	{
		return _multiIntValue(4, "Invalid user level");
	}

	/**
	 * Get if the user has experience with weight training or not
	 *
	 * @return true if the user has experience with weight training
	 * @throws QuestionException if they user didn't answer
	 */
	public boolean getSelectedWeightExperience() throws QuestionException
	{
		return _multiBoolValue(5, "No weight experience selected");
	}

	/**
	 * Get the level of experience the user has in weight training
	 *
	 * @throws QuestionException if user didn't answer
	 */
	public int getSelectedWeightExperienceLevel() throws QuestionException
	{
		return _multiIntValue(6, "No weight experience level selected");
	}

	/**
	 * How much importance the user gives to the weight training
	 *
	 * @throws QuestionException if no selection was made
	 */
	public int getSelectedWeightPerc() throws QuestionException
	{
		return _multiIntValue(7, "Invalid goal selection");
	}

	/**
	 * Returns the selected day indexes as a comma-separated string
	 *
	 * @return a string
	 * @throws QuestionException If not correctly answered
	 */
	public String getSelectedDays() throws QuestionException
	{
		WeekScheduleQuestion q = (WeekScheduleQuestion) m_adapter.getQuestionAt(9);
		// One flag per day; the index of each true flag is what is sent.
		boolean[] days = q.getSelectedOption();

		if (days == null) {
			throw new QuestionException(9, "No schedule selected");
		}

		String str = "";

		for (int d = 0; d < days.length; ++d)
		{
			if (days[d]) {
				str += "," + d;
			}
		}
		// A length of 1 or less means no day was selected, since each day adds at least two
		// characters.
		if (str.length() <= 1) {
			throw new QuestionException(9, "Invalid day selection");
		}

		// For flags true at 0, 2 and 6, ",0,2,6" becomes "0,2,6".
		return str.substring(1, str.length());
	}

	/**
	 * Returns the duration of the training session for weights and cardio training
	 *
	 * @throws QuestionException if no or invalid selection was made
	 */
	public int getSelectedSessionLength() throws QuestionException
	{
		return _multiIntValue(10, "Invalid session length");
	}

	/// --- Private access to the multiQuestionSel (adapter improvement for multi-choice questions)

	/**
	 * Returns an instance of MultipleChoiceQuestion from the slides
	 */
	protected MultipleChoiceQuestion getMultiQuestion(int id)
	{
		// The id is the adapter position, so reordering questions in the adapter changes every
		// number used above.
		return (MultipleChoiceQuestion) m_adapter.getQuestionAt(id);
	}

	/**
	 * Returns a selected value of a multiple choice question
	 *
	 * @param id   Choice question id
	 */
	protected Object getMultiQuestionSel(int id)
	{
		return getMultiQuestion(id).getSelectedOption();
	}

	protected int _multiIntValue(int id, String error) throws QuestionException
	{
		try
		{
			// Unboxing a null selection throws NullPointerException, which is turned into a
			// QuestionException for that question.
			return (int) getMultiQuestionSel(id);
		}
		catch (NullPointerException e) {
			throw new QuestionException(id, error);
		}
	}

	@SuppressWarnings("SameParameterValue")
	protected boolean _multiBoolValue(int id, String error) throws QuestionException
	{
		try
		{
			return (boolean) getMultiQuestionSel(id);
		}
		catch (NullPointerException e) {
			throw new QuestionException(id, error);
		}
	}

	@SuppressWarnings("SameParameterValue")
	protected String _multiStringValue(int id, String error) throws QuestionException
	{
		try
		{
			// A null selection is turned into a QuestionException like the other helpers.
			return ((String) getMultiQuestionSel(id)).toString();
		}
		catch (NullPointerException e) {
			throw new QuestionException(id, error);
		}
	}

	/**
	 * Show a dialog asking the user to correct an error
	 *
	 * @param message    Id of the error message to display to the user
	 * @param questionId Id of the question on which the user must correct the error
	 */
	protected void showError(int message, int questionId)
	{
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.dialog_error)
				.setMessage(message)
				.setNeutralButton(R.string.button_ok, new QuestionnaireErrorDialogListener(questionId))
				.show();
	}

	/**
	 * DialogInteface listener that scroll the questionnaire to the given question ID
	 */
	protected class QuestionnaireErrorDialogListener implements DialogInterface.OnClickListener
	{
		protected int m_questionId;

		public QuestionnaireErrorDialogListener(int question)
		{
			m_questionId = question;
		}

		@Override
		public void onClick(DialogInterface dialog, int button)
		{
			// If no question matches, the loop ends at getCount(), past the last position.
			int realId;
			for (realId = 0; realId < m_adapter.getCount(); ++realId) {
				// Question ids and adapter positions can differ, so the position is found by
				// searching ids.
				if (m_adapter.getItem(realId).questionId == m_questionId) {
					break;
				}
			}

			scrollToPosition(realId, 0);
		}
	}

	protected class VCAPIListener
			implements JSONApiRequest.Callback
	{
		@Override
		public void onApiSuccess(JSONObject data)
		{
			// Having no listener is allowed; success then has no visible effect.
			if (m_vcListener != null) {
				m_vcListener.onVCEnabled();
			}
		}

		@Override
		public void onApiError(JSONObject data)
		{
			onNetworkError(APIException.fromJSON(data));
		}

		@Override
		public void onNetworkError(Exception e)
		{
			Log.e("RenviZo", "Error saving VirtualCoaching", e);

			// Server and network errors point the dialog at question 14.
			showError(R.string.vc_api_error, 14);
		}
	}

	/**
	 * Interface that allows to be notified of a successful questionnaire submission
	 */
	public interface VCListener
	{
		/**
		 * Called when the enabling of the virtual coaching has succeeded
		 */
		void onVCEnabled();
	}

}
