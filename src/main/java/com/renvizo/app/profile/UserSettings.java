/*
 * Holds the user's unit choices and email notification flags and syncs them with the server.
 * load() fills the fields from the server's JSON through loadJSON() and then notifies the
 * SettingsListener. save() posts toJSON() and notifies on success. The latest request is kept so
 * cancelLoading() can abort it.
 */
package com.renvizo.app.profile;

import android.content.Context;

import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.common.UserApi;
import com.renvizo.tools.JSONizable;
import com.renvizo.tools.Measure.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettings implements JSONizable
{
	/**
	 * An API error carries no exception, so it is forwarded as a network error with a null
	 * exception, and listeners must allow e to be null.
	 */
	protected abstract class ApiCallback implements JSONApiRequest.Callback
	{
		public void onApiError( JSONObject data )
		{
			onNetworkError( null );
		}
		
		public void onNetworkError( Exception e )
		{
			m_listener.onSettingsError( UserSettings.this, e );
		}
	}
	
	public static interface SettingsListener
	{
		public void onSettingsLoaded( UserSettings settings );
		public void onSettingsSaved( UserSettings settings );
		public void onSettingsError( UserSettings settings, Exception e );
	}
	
	public static final String LOAD_API = "getSettings.php";
	public static final String SAVE_API = "setSettings.php";
	
	public Unit lengthUnit;
	public Unit distanceUnit;
	public Unit weightUnit;
	
	public boolean email_message;
	public boolean email_weekly_recap;
	public boolean email_questionnaire_correction;
	public boolean email_expire;
	
	protected Context m_context;
	protected SettingsListener m_listener;
	protected JSONApiRequest m_currentRequest;
	
	public UserSettings( Context c, SettingsListener listener )
	{
		m_context = c;
		m_listener = listener;
		
		// Defaults stay in place until a load succeeds.
		lengthUnit = Unit.cm;
		distanceUnit = Unit.km;
		weightUnit = Unit.kg;
		
		email_message = true;
		email_weekly_recap = true;
		email_questionnaire_correction = true;
		email_expire = true;
	}
	
	
	public void load()
	{
		m_currentRequest = UserApi.get( m_context ).request( LOAD_API, new JSONObject(), new ApiCallback()
		{
			public void onApiSuccess( JSONObject d )
			{
				loadJSON( d );
				m_listener.onSettingsLoaded( UserSettings.this );
			}
		} );
	}
	
	public void loadJSON( JSONObject d )
	{
		// A unit name that is missing or does not match a Unit constant makes valueOf throw, so
		// the current unit is kept.
		try { lengthUnit = Unit.valueOf( d.optString( "lengthUnit" ) ); }
		catch( IllegalArgumentException e ) {}
		try { distanceUnit = Unit.valueOf( d.optString( "distanceUnit" ) ); }
		catch( IllegalArgumentException e ) {}
		try { weightUnit = Unit.valueOf( d.optString( "weightUnit" ) ); }
		catch( IllegalArgumentException e ) {}
		
		// Unlike the units, a missing flag is not kept: optBoolean returns false, so an absent key
		// turns that notification off.
		email_message = d.optBoolean( "email_message" );
		email_weekly_recap = d.optBoolean( "email_weekly_recap" );
		email_questionnaire_correction = d.optBoolean( "email_questionnaire_correction" );
		email_expire = d.optBoolean( "email_expire" );
	}
	
	/**
	 * Sends the current field values, and the listener hears about success only. Errors go through
	 * ApiCallback.
	 */
	public void save()
	{
		m_currentRequest = UserApi.get( m_context ).request( SAVE_API, toJSON(), new ApiCallback()
		{	
			public void onApiSuccess( JSONObject d )
			{
				m_listener.onSettingsSaved( UserSettings.this );
			}
		} );
	}
	
	
	public JSONObject toJSON()
	{
		JSONObject d = new JSONObject();
		
		try
		{
			d.putOpt( "lengthUnit", lengthUnit.toString() );
			d.putOpt( "distanceUnit", distanceUnit.toString() );
			d.putOpt( "weightUnit", weightUnit.toString() );
			
			d.putOpt( "email_message", email_message );
			d.putOpt( "email_weekly_recap", email_weekly_recap );
			d.putOpt( "email_questionnaire_correction", email_questionnaire_correction );
			d.putOpt( "email_expire", email_expire );
		}
		catch( JSONException e)
		{
			
		}
		
		return d;
	}
	
	
	public void cancelLoading()
	{
		if( m_currentRequest != null )
			m_currentRequest.cancelRequest();
	}
}
