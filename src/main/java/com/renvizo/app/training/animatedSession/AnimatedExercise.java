package com.renvizo.app.training.animatedSession;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for an exercise row, with an animation, a name,
 * a description, notes, and a checkbox.
 */
abstract class AnimatedExercise extends Exercise implements CompoundButton.OnCheckedChangeListener
{
	public static final String DONE_CHECKBOX_FONT_FAMILY = "sans-serif-light";
	public static final int DONE_CHECKBOX_FONT_SP = 22;
	public static final int DONE_CHECKBOX_MARGIN_DP = 8;
	public static final int DONE_CHECKBOX_PADDING_DP = 6;
	public static final int EXERCISE_NAME_SIZE = 22;
	public static final int EXERCISE_NAME_PADDING = 4;
	public static final int EXERCISE_NAME_COLOR = 0xff0281e4;
	
	/** If the training notes should be hidden, use this */
	public boolean hideTCNotes = false;
	
	/** Done callback */
	protected OnExerciseDoneListener m_doneListener;

	/** Done checkbox */
	protected CheckBox m_done;
	/** Exercise name */
	protected TextView m_name;
	/** Exercise description */
	protected TextView m_description;
	/** Notes */
	protected TextView m_notes;
	/** Animation view */
	protected AnimatedExerciseView m_animview;

	
	/**
	 * The set-specific versions take a set index for exercises done in several sets.
	 */
	abstract public boolean isDone();
	abstract public boolean isDone(int set);
	abstract public void setDone(boolean done);
	abstract public void setDone(int set, boolean done);
	
	/**
	 * Creates a new animated exercise view
	 */
	AnimatedExercise(AnimatedSessionEditor session, String name) {
		super(session, name);
		
		// The padding value is given in dp and converted to pixels.
		final int namePadding = LayoutTools.getPixels(this, EXERCISE_NAME_PADDING);
		
		// Set up the animation title view
		m_name = new TextView(getContext());
		m_name.setTextSize(EXERCISE_NAME_SIZE);
		m_name.setTextColor(EXERCISE_NAME_COLOR);
		m_name.setPadding(namePadding, 0, namePadding, namePadding);
		addView(m_name);
		setTag("Animated Exercise");
		
		// Create the animation view
		m_animview = new AnimatedExerciseView(getContext());
		addView(m_animview);
		
		// Add a description view
		LinearLayout descriptionLayout = new LinearLayout(getContext());
		descriptionLayout.setOrientation(LinearLayout.VERTICAL);
		descriptionLayout.setBackgroundResource(R.drawable.training_as_field);
		
		// Description
		m_description = new TextView(getContext(), null, R.style.TextDescription);
		m_description.setPadding(namePadding*2, namePadding, namePadding*2, namePadding*2);
		m_description.setTextAppearance(getContext(), R.style.TextDescription);
		descriptionLayout.addView(m_description);
		
		// Notes
		m_notes = new TextView(getContext(), null, R.style.TextDescription);
		m_notes.setPadding(namePadding*2, namePadding, namePadding*2, namePadding*2);
		m_notes.setTextAppearance(getContext(), R.style.TextDescription);
		descriptionLayout.addView(m_notes);
		
		addView(descriptionLayout);
		
		// Create a checkbox
		m_done = new CheckBox(getContext());
		m_done.setBackgroundResource(R.drawable.blue_button);
		m_done.setButtonDrawable(R.drawable.tc_checkbox);
		m_done.setOnCheckedChangeListener(this);
		m_done.setText(R.string.training_as_done);
		m_done.setGravity(Gravity.CENTER);
		m_done.setTextColor(0xffffffff);
		m_done.setTextSize(DONE_CHECKBOX_FONT_SP);
		m_done.setTypeface(Typeface.create(DONE_CHECKBOX_FONT_FAMILY, Typeface.NORMAL));
		
		int marginSize = LayoutTools.getPixels(this, DONE_CHECKBOX_MARGIN_DP);
		int paddingSize = LayoutTools.getPixels(this, DONE_CHECKBOX_PADDING_DP);
		
		m_done.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(marginSize, marginSize, marginSize, marginSize);
		m_done.setLayoutParams(p);
	}

	/**
	 * Sets the checkbox status
	 * @param status
	 */
	protected void setDoneCheckbox(boolean status) {
		m_done.setChecked(status);
	}
	
	/**
	 * Adds the done checkbox to the view group
	 */
	protected void addDoneCheckbox() {
		addView(m_done);
	}
	
	/**
	 * Sets the callback for when the exercise is done
	 * @param listener
	 */
	public void setOnExerciseDoneListener(OnExerciseDoneListener listener) {
		m_doneListener = listener;
	}
	
	/**
	 * Receives done status changes and forwards the event
	 * to the done listener.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Update the exercise state
		setDone(isChecked);
		
		// Dispatch the event
		if (m_doneListener != null) {
			// The listener is detached while it runs so that any setChecked it triggers does not
			// call back into itself again. It is restored afterwards.
			OnExerciseDoneListener listener = m_doneListener;
			m_doneListener = null; // Prevents infinite loops
			listener.onExerciseDone(this, isChecked);
			m_doneListener = listener;
		}
	}
	
	@Override
	public void loadJSON(JSONObject data)
	{
		super.loadJSON(data);
		
		// Physical exercise data
		try {
			JSONObject anim = data.getJSONObject("anim");
			
			// Load the animation
			if ( !anim.isNull("format_mp4") ) {
				m_animview.setMP4Animation(anim.getString("format_mp4"));
			}
			else if ( !anim.isNull("format_vidLink")  ) {
				m_animview.setExternalAnimation( anim.getJSONObject("format_vidLink").getString("url") );
			}
			else {
				m_animview.setStaticAnimation();					
			}
		
			m_name.setText(anim.optString("name"));
			String description = anim.optString("description");
			m_description.setText(description);
			// The description is shown only if it is not empty and the data does not set
			// hideTCNotes.
			m_description.setVisibility( description.length() > 0 && !data.optBoolean("hideTCNotes", false) ? View.VISIBLE : View.GONE );
			
			String notes = data.optString("notes");
			m_notes.setText(notes);
			m_notes.setVisibility(notes.length() > 0 ? View.VISIBLE : View.GONE );
			
			setTag(anim.optString("name"));
			
			// The static image uses the thumbnail if there is one, and otherwise format_static. If
			// neither is present this throws and is caught below, after the other fields have
			// already been set.
			if (!anim.isNull("thumbnail")) {
				m_animview.setStaticImage(anim.getString("thumbnail"));
			} else {
				m_animview.setStaticImage(anim.getString("format_static"));
			}
		
		} catch (JSONException e) {
			// Missing animation data is ignored
		}
		
		// This is read outside the try block so that it is still updated when the animation data
		// is missing.
		hideTCNotes = data.optBoolean("hideTCNotes", false);
	}
	
	@Override
	public JSONObject toJSON()
	{
		return super.toJSON();
	}
	
	/**
	 * Listener for exercise done event
	 */
	public interface OnExerciseDoneListener
	{
		void onExerciseDone(AnimatedExercise exercise, boolean done);
	}

}
