package com.renvizo.app.questionnaire;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.renvizo.app.R;

/**
 * The last row of a questionnaire: a button that submits the answers.
 */
public class SubmitQuestion extends Question implements View.OnClickListener
{
	public static interface OnSubmitListener
	{
		public void onSubmit();
	}
	
	protected Button m_button;
	/**
	 * While null, clicks do nothing.
	 */
	protected OnSubmitListener m_submitListener = null;
	
	public SubmitQuestion( Context c )
	{
		super( c );
		
		m_button = new Button( c );
		m_button.setBackgroundResource( R.drawable.blue_button );
		m_button.setTextColor( Color.WHITE );
		// m_font and the size below match the multiple choice buttons.
		m_button.setTypeface( m_font );
		m_button.setTextSize( MultipleChoiceQuestion.BUTTON_FONT_SIZE_SP );
		m_button.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
		m_button.setOnClickListener( this );
		addView( m_button );
	}
	
	/**
	 * A string resource id.
	 */
	public void setText( int res )
	{
		m_button.setText( res );
	}
	
	public void setOnSubmitListener( OnSubmitListener listener )
	{
		m_submitListener = listener;
	}
	
	public void onClick( View v )
	{
		if( m_submitListener != null )
			m_submitListener.onSubmit();
	}
}
