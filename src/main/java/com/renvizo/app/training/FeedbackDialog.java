package com.renvizo.app.training;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.renvizo.app.R;

/**
 * Asks the feedback of a log item: a level from 0 to 10, shown in the item's feedback colour, and
 * a comment. Saving sends both with LogItem#setFeedback.
 */
public class FeedbackDialog extends AlertDialog implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	protected LogItem  m_item;
	protected SeekBar  m_level;
	protected EditText m_comment;
	
	public FeedbackDialog(LogItem item){
		super(item.getContext());
		m_item = item;
		
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		
		m_level = new SeekBar(getContext());
		// The top level is the last colour, so every level indexes FEEDBACK_COLORS.
		m_level.setMax(LogItem.FEEDBACK_COLORS.length - 1);
		m_level.setOnSeekBarChangeListener(this);
		// SeekBar keeps the progress within 0..max, so the colour lookup stays in range.
		m_level.setProgress(item.getFeedbackLevel());
		// setProgress does not call the listener when the value is unchanged, as with level 0, so
		// the starting colour is set here.
		onProgressChanged(m_level, m_level.getProgress(), false);
		layout.addView(m_level);
		
		m_comment = new EditText(getContext());
		m_comment.setHint(R.string.training_feedback_comment);
		m_comment.setText(item.getFeedbackComment());
		layout.addView(m_comment);
		
		setTitle(R.string.training_feedback_title);
		setView(layout);
		setButton(BUTTON_NEGATIVE, getContext().getString(R.string.button_cancel), this);
		setButton(BUTTON_POSITIVE, getContext().getString(R.string.button_ok), this);
	}
	
	/**
	 * Asks the feedback of an item known only by its id, such as one just saved by an editor.
	 */
	public static FeedbackDialog fromItemId(LogDay day, String itemId){
		// The LogItem is built from the id alone and supplies the stored level and comment.
		return new FeedbackDialog(new LogItem(day, itemId));
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which){
		// Cancel saves nothing.
		if (which == BUTTON_POSITIVE){
			m_item.setFeedback(m_level.getProgress(), m_comment.getText().toString());
		}
		dismiss();
	}
	
	@Override
	public void onProgressChanged(SeekBar bar, int level, boolean fromUser){
		bar.setBackgroundColor(LogItem.FEEDBACK_COLORS[level]);
	}
	
	@Override public void onStartTrackingTouch(SeekBar bar){ }
	@Override public void onStopTrackingTouch(SeekBar bar){ }
}
