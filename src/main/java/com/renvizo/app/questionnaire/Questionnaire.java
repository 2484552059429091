/*
 * A snapping vertical scroller that hosts questionnaire pages. When its adapter is a
 * QuestionnaireAdapter, the adapter's question states are saved and restored along with the view's
 * own state through SavedState.
 */
package com.renvizo.app.questionnaire;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.renvizo.app.LayoutTools;
import com.renvizo.ui.SnapVerticalScroller;

public class Questionnaire extends SnapVerticalScroller
{
	public static final int BACKGROUND_COLOR = 0xFF0A8BE2;
	public static final int MARGIN_DP = 40;
	public static final int PADDING_DP = 30;
	
	public Questionnaire( Context c )
	{
		super( c );
		
		setBackgroundColor( BACKGROUND_COLOR );
		
		int p = LayoutTools.getPixels( this, PADDING_DP );
		setPadding( p, p, p, p );
		setMargin( LayoutTools.getPixels( this, MARGIN_DP ) );
	}
	

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable state;
		// With any other adapter, or none, only the scroller's own state is saved.
		if( !(getAdapter() instanceof QuestionnaireAdapter) )
		{
			state = super.onSaveInstanceState();
		}
		else
		{
			SavedState s = new SavedState( super.onSaveInstanceState() );				
			s.adapterParcelable = ((QuestionnaireAdapter)getAdapter()).saveQuestionsState();
			
			state = s;
		}
		
		return state;
	}
	
	
	@Override
	public void onRestoreInstanceState( Parcelable state )
	{
		if( !(state instanceof SavedState) )	
		{
			super.onRestoreInstanceState( state );
		}
		else
		{
			SavedState s = (SavedState)state;
			
			((QuestionnaireAdapter)getAdapter()).loadQuestionsState( s.adapterParcelable );
			super.onRestoreInstanceState( s.getSuperState() );
		}
	}
	
	
	static class SavedState extends View.BaseSavedState
	{
		Parcelable adapterParcelable;
		
		private SavedState( Parcelable superState )
		{
			super( superState );
		}
		
		private SavedState( Parcel data )
		{
			super( data );
			// Fields are read back in the same order writeToParcel writes them: the base state
			// first, then the adapter state.
			adapterParcelable = data.readParcelable( null );
		}
		
		@Override
		public void writeToParcel( Parcel out, int flags )
		{
			super.writeToParcel( out, flags );
			out.writeParcelable( adapterParcelable, flags );
		}
		
	    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
	    {
	        public SavedState createFromParcel(Parcel in)
	        {
	            return new SavedState(in);
	        }

	        public SavedState[] newArray(int size)
	        {
	            return new SavedState[size];
	        }
	    };
	}
}
