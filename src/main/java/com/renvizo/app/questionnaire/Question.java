/*
 * The base view for a questionnaire question: a vertical layout with a styled title at the top.
 * Subclasses add their input views below it and override the state hooks.
 */
package com.renvizo.app.questionnaire;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class Question extends LinearLayout
{
	public static final int TEXT_SIZE_SP = 18;
	public static final int TEXT_COLOR = Color.WHITE;
	public static final String FONT_FAMILY = "sans-serif-light";
	
	public int questionId = 0;
	public int groupId = 0;
	
	protected TextView m_title;
	protected Typeface m_font;
	
	public void setTitle( String title )
	{
		m_title.setText( title );
	}
	
	public void setTitle( int res )
	{
		m_title.setText( res );
	}
	
	public Question( Context c )
	{
		super( c );
		
		setOrientation( VERTICAL );
		
		// Created here, before any subclass constructor code runs, so subclasses can use m_font
		// for their own views.
		m_font = Typeface.create( FONT_FAMILY, Typeface.NORMAL );
		
		m_title = new TextView( c );
		m_title.setTextColor( TEXT_COLOR );
		m_title.setTypeface( m_font );
		m_title.setTextSize( TEXT_SIZE_SP );
		m_title.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
		addView( m_title );
	}
	
	/**
	 * The default save stores nothing and the matching load ignores its input. Subclasses with
	 * input state override both.
	 */
	public Parcelable saveQuestionState()
	{
		return new Bundle();
	}
	
	public void loadQuestionState( Parcelable state )
	{
		
	}
}
