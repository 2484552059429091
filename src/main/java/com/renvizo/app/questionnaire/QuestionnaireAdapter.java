package com.renvizo.app.questionnaire;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Holds the questions of a questionnaire in the order they were added; each question's id is its
 * add order. Questions are shown by group: group 0 is always part of the questionnaire, the
 * others are switched on and off as a whole or one question at a time. Positions count only the
 * shown questions.
 */
public class QuestionnaireAdapter extends BaseAdapter
{
	protected Context m_context;
	protected ArrayList<Question> m_questions;
	/**
	 * Parallel to m_questions: index i of both lists is the question whose id is i, so both must
	 * only ever grow together.
	 */
	protected ArrayList<Boolean> m_shown;
	
	/**
	 * @param total the expected number of questions, a size hint only
	 */
	public QuestionnaireAdapter( Context c, int total )
	{
		m_context = c;
		m_questions = new ArrayList<Question>( total );
		m_shown = new ArrayList<Boolean>( total );
	}
	
	public void addQuestion( Question q )
	{
		// The id is the add order, so getQuestionAt and enableQuestion take it as a list index.
		q.questionId = m_questions.size();
		m_questions.add( q );
		// A new question starts shown, whatever group is current.
		m_shown.add( true );
		notifyDataSetChanged();
	}
	
	/**
	 * Shows the questions of group 0 and of the given group only.
	 */
	public void setCurrentGroup( int groupId )
	{
		for( int i = 0; i < m_questions.size(); i++ )
		{
			int g = m_questions.get( i ).groupId;
			// Overwrites every flag, including single questions enabled or disabled before.
			m_shown.set( i, g == 0 || g == groupId );
		}
		notifyDataSetChanged();
	}
	
	public void enableGroup( int groupId )
	{
		setGroupShown( groupId, true );
	}
	
	public void disableGroup( int groupId )
	{
		setGroupShown( groupId, false );
	}
	
	protected void setGroupShown( int groupId, boolean shown )
	{
		// Only this group's flags change; the others keep theirs, and group 0 can be hidden this
		// way too.
		for( int i = 0; i < m_questions.size(); i++ )
			if( m_questions.get( i ).groupId == groupId )
				m_shown.set( i, shown );
		notifyDataSetChanged();
	}
	
	/**
	 * @param index the question's add order
	 */
	public void enableQuestion( int index )
	{
		m_shown.set( index, true );
		notifyDataSetChanged();
	}
	
	public void disableQuestion( int index )
	{
		m_shown.set( index, false );
		notifyDataSetChanged();
	}
	
	/**
	 * Returns a question by add order, shown or not.
	 */
	public Question getQuestionAt( int index )
	{
		return m_questions.get( index );
	}
	
	/**
	 * Returns the position of a question among the shown ones, or -1 when it is hidden.
	 */
	public int getPositionFromId( int id )
	{
		// Counts the shown questions before the id. With shown flags [true, false, true], id 2
		// gives 1 and id 1 gives -1.
		int position = 0;
		for( int i = 0; i < m_questions.size(); i++ )
		{
			if( i == id )
				return m_shown.get( i ) ? position : -1;
			if( m_shown.get( i ) )
				position++;
		}
		// An id past the last question is also reported as hidden.
		return -1;
	}
	
	@Override
	public int getCount()
	{
		int count = 0;
		for( boolean shown : m_shown )
			if( shown ) count++;
		return count;
	}
	
	@Override
	public Question getItem( int position )
	{
		for( int i = 0; i < m_questions.size(); i++ )
		{
			// The post-decrement compares before counting down: with shown flags [true, false,
			// true], position 1 skips index 0 and returns index 2.
			if( m_shown.get( i ) && position-- == 0 )
				return m_questions.get( i );
		}
		throw new IndexOutOfBoundsException( "No shown question at " + position );
	}
	
	@Override
	public long getItemId( int position )
	{
		// The add order, so an item keeps its id while questions before it are hidden or shown.
		return getItem( position ).questionId;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// Each question is its own row view and keeps its own state, so convertView is never
		// reused.
		return getItem( position );
	}
	
	/**
	 * Saves which questions are shown and each question's own state.
	 */
	public Parcelable saveQuestionsState()
	{
		Bundle state = new Bundle();
		boolean[] shown = new boolean[ m_shown.size() ];
		Parcelable[] questions = new Parcelable[ m_questions.size() ];
		for( int i = 0; i < m_questions.size(); i++ )
		{
			shown[ i ] = m_shown.get( i );
			// Hidden questions are saved too, in add order.
			questions[ i ] = m_questions.get( i ).saveQuestionState();
		}
		state.putBooleanArray( "shown", shown );
		state.putParcelableArray( "questions", questions );
		return state;
	}
	
	public void loadQuestionsState( Parcelable state )
	{
		// The state must come from saveQuestionsState.
		Bundle s = (Bundle)state;
		boolean[] shown = s.getBooleanArray( "shown" );
		Parcelable[] questions = s.getParcelableArray( "questions" );
		// Pairs saved and current questions by add order, so the same questions must be added in
		// the same order before loading; extra ones on either side are left as they are.
		for( int i = 0; i < m_questions.size() && i < shown.length; i++ )
		{
			m_shown.set( i, shown[ i ] );
			m_questions.get( i ).loadQuestionState( questions[ i ] );
		}
		notifyDataSetChanged();
	}
}
