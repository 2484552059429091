/*
 * A question view that shows its options as full-width toggle buttons in a vertical list below the
 * title. A shared listener enforces single choice unless setMulti(true) is called, and it reports
 * each change to an optional OnChoiceChangedListener. Each option carries a caller-supplied key in
 * its view tag, which getSelectedOption() and getSelectedOptions() return. Saved state records
 * checked positions, so options must be re-added in the same order before a state is restored.
 */
package com.renvizo.app.questionnaire;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renvizo.app.LayoutTools;
import com.renvizo.app.R;

import java.util.ArrayList;

public class MultipleChoiceQuestion extends Question
{
	/**
	 * One instance serves every option button. Calling setChecked on other buttons fires this
	 * method again, so the flag turns those nested calls into no-ops, and the choice listener
	 * hears once per user change.
	 */
	protected class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		protected boolean m_isInCheckedChangeListener = false;
		
		public void onCheckedChanged( CompoundButton button, boolean checked )
		{
			if( !m_isInCheckedChangeListener )
			{
				m_isInCheckedChangeListener = true;
				
				// In single-choice mode every option is cleared and the touched one is checked
				// again. Touching an already checked option therefore leaves it checked instead of
				// emptying the selection.
				if( !m_isMulti )
				{
					for( int i = 0; i < m_optionButtons.getChildCount(); i++ )
						((CompoundButton)m_optionButtons.getChildAt( i )).setChecked( false );

					button.setChecked( true );
				}
				
				if( m_choiceListener != null )
					m_choiceListener.onChoiceChanged( MultipleChoiceQuestion.this );
					
				m_isInCheckedChangeListener = false;
			}
		}
	}
	
	public static interface OnChoiceChangedListener
	{
		public void onChoiceChanged( MultipleChoiceQuestion question );
	}
	
	public static final int BUTTON_FONT_SIZE_SP = 16;
	public static final int BUTTON_MARGIN_DP = 5;
	public static final int BUTTON_PADDING_DP = 10;
	
	protected LinearLayout m_optionButtons;
	protected boolean m_isMulti = false;
	protected OnChoiceChangedListener m_choiceListener = null;
	
	protected CheckedChangeListener m_checkedChangeListener = new CheckedChangeListener();
	
	public MultipleChoiceQuestion(Context c)
	{
		super(c);
		
		m_optionButtons = new LinearLayout( c );
		m_optionButtons.setOrientation( VERTICAL );
		m_optionButtons.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
		addView( m_optionButtons );
	}

	/**
	 * Stores the positions of checked options, not their keys. For example, with the second and
	 * fourth checked, the state holds [1, 3].
	 */
	@Override
	public Parcelable saveQuestionState()
	{
		Bundle state = new Bundle();
		ArrayList<Integer> selected = new ArrayList<Integer>( m_optionButtons.getChildCount() );
		
		for( int i = 0; i < m_optionButtons.getChildCount(); i++ )
		{
			CompoundButton btn = (CompoundButton)m_optionButtons.getChildAt( i );
			if( btn.isChecked() ) selected.add( i );
		}
		
		int[] selectedInt = new int[ selected.size() ];
		for( int i = 0; i < selected.size(); i++ )
			selectedInt[ i ] = selected.get( i );
		
		state.putIntArray( "selectedOptions", selectedInt );
		return state;
	}

	@Override
	public void loadQuestionState( Parcelable state )
	{
		Bundle s = (Bundle)state;
		// Raising the guard stops the restore from running the single-choice logic or notifying
		// the choice listener. Each stored index must still exist among the current options.
		m_checkedChangeListener.m_isInCheckedChangeListener = true;
		
		for( int i = 0; i < m_optionButtons.getChildCount(); i++ )
			((CompoundButton)m_optionButtons.getChildAt( i )).setChecked( false );
		
		int[] selectedIndexes = s.getIntArray( "selectedOptions" );
		for( int i : selectedIndexes )
			((CompoundButton)m_optionButtons.getChildAt( i )).setChecked( true );
		
		m_checkedChangeListener.m_isInCheckedChangeListener = false;
	}
	
	public void addOption( Object key, int res )
	{
		addOption( key, getContext().getString( res ) );
	}
	
	
	/**
	 * The key is stored as the button's tag. The checkbox mark is made transparent, so the checked
	 * state shows only through the button background.
	 */
	public void addOption( Object key, String text )
	{
		CheckBox b = new CheckBox( getContext() );
		b.setBackgroundResource( R.drawable.blue_button );
		b.setButtonDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		b.setTextColor( Color.WHITE );
		b.setTypeface( m_font );
		b.setTextSize( BUTTON_FONT_SIZE_SP );
		b.setText( text );
		b.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
		b.setTag( key );
		b.setOnCheckedChangeListener( m_checkedChangeListener );
		
		int margin = LayoutTools.getPixels( this, BUTTON_MARGIN_DP );
		LayoutParams p = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		// No left margin, and equal margins on the other sides.
		p.setMargins( 0, margin, margin, margin );
		b.setLayoutParams( p );
		
		int padding = LayoutTools.getPixels( this, BUTTON_PADDING_DP );
		b.setPadding( padding, padding, padding, padding );
		
		m_optionButtons.addView( b );
	}
	
	public void clearOptions()
	{
		m_optionButtons.removeAllViews();
	}
	
	public void setOnChoiceChangedListener( OnChoiceChangedListener listener )
	{
		m_choiceListener = listener;
	}
	
	public void setMulti( boolean multi )
	{
		m_isMulti = multi;
	}
	
	public boolean isMulti()
	{
		return m_isMulti;
	}
	
	/**
	 * Returns the key of the first checked option in list order, or null when nothing is checked.
	 */
	public Object getSelectedOption()
	{
		for( int i = 0; i < m_optionButtons.getChildCount(); i++ )
		{
			CompoundButton btn = (CompoundButton)m_optionButtons.getChildAt( i );
			if( btn.isChecked() ) return btn.getTag();
		}
		
		return null;
	}
	
	public Object[] getSelectedOptions()
	{
		ArrayList<Object> selected = new ArrayList<Object>();
		
		for( int i = 0; i < m_optionButtons.getChildCount(); i++ )
		{
			CompoundButton btn = (CompoundButton)m_optionButtons.getChildAt( i );
			if( btn.isChecked() ) selected.add( btn.getTag() );
		}
		
		return selected.toArray();
	}
}
