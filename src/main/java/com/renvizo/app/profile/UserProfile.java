/*
 * Holds a user's general profile and syncs it with the server as JSON. load() requests the profile
 * and fills the public fields through loadJSON(); save() serializes them with toJSON() and posts
 * them back. Each request is kept in m_currentRequest so cancelLoading() can abort it. Results and
 * errors reach the single ProfileListener. A pending password (setPassword) or picture
 * (setProfilePicture) is stored first and only sent on the next save().
 */
package com.renvizo.app.profile;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvizo.api.JSONApiRequest;
import com.renvizo.api.JSONFileStream;
import com.renvizo.app.common.UserApi;
import com.renvizo.tools.JSONMeasure;
import com.renvizo.tools.JSONizable;
import com.renvizo.tools.Measure;
import com.renvizo.tools.RuntimeJSONException;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements JSONizable
{
	/**
	 * Shared by load() and save(), which only add onApiSuccess. Server-reported errors go through
	 * processError() to become a ProfileError, while network failures pass the raw exception to
	 * the listener.
	 */
	protected abstract class ApiCallback implements JSONApiRequest.Callback
	{
		public void onApiError( JSONObject data )
		{
			processError( data );
		}
		
		public void onNetworkError( Exception e )
		{
			m_listener.onProfileError( UserProfile.this, e );
		}
	}
	
	public static enum Gender
	{
		male,
		female
	};
	
	public static enum ProfileError
	{
		EMAIL_INVALID,
		EMAIL_USED,
		GENDER,
		COUNTRY,
		HEIGHT,
		PICTURE,
		CUSTOM_FIELD,
		UNKNOWN
	};
	
	public static class CustomField implements JSONizable
	{
		public String name;
		public String value;
		
		public void loadJSON(JSONObject data)
		{
			name = data.optString( "name" );
			value = data.optString( "value" );
		}
		
		public JSONObject toJSON()
		{
			JSONObject d = new JSONObject();
			
			try
			{
				d.put( "name", name );
				d.put( "value", value );
			}
			catch ( JSONException e )
			{}
			
			return d;
		}
	};
	
	public static interface ProfileListener
	{
		public void onProfileLoaded( UserProfile prof );
		public void onProfileSaved( UserProfile prof, boolean passwordChanged );
		public void onProfileError( UserProfile prof, ProfileError error );
		public void onProfileError( UserProfile prof, Exception error );
	}
	
	public static final String LOAD_API = "profile/getGeneral.php";
	public static final String SAVE_API = "profile/setGeneral.php";
	public static final int PICTURE_QUALITY = 90;
	public static final int PICTURE_MAX_SIZE = 512;
	
	public String firstname;
	public String lastname;
	public String email;
	public Gender gender;
	public Date birthdate;
	public String country;
	public String province;
	public String city;
	public String timezone;
	
	protected Map<String, CustomField> m_customFields;
	public JSONMeasure height;
	
	protected ProfileListener m_listener;
	protected Context m_context;
	
	protected UserApi.LoginListener m_login_listener;
	protected String m_password;
	protected Bitmap m_newPicture;
	protected JSONApiRequest m_currentRequest;
	protected String m_picture_thumb;
	protected String m_picture_full;
	
	public UserProfile( Context c, ProfileListener listener )
	{
		m_context = c;
		m_listener = listener;
		
		// These defaults (male, height 0 cm) stay in place until loadJSON() overwrites them or
		// leaves them untouched on bad input.
		gender = Gender.male;
		
		m_customFields = new Hashtable<String, CustomField>();
		
		height = new JSONMeasure( Measure.Unit.cm, 0 );
	}
	
	
	/**
	 * Sends an empty JSON body. The profile fields change only when the request succeeds, and the
	 * listener is notified after they are filled.
	 */
	public void load()
	{
		m_currentRequest = UserApi.get( m_context ).request( LOAD_API, new JSONObject(), new ApiCallback()
		{
			public void onApiSuccess( JSONObject d )
			{
				loadJSON( d );
				m_listener.onProfileLoaded( UserProfile.this );
			}
		} );
	}
	
	
	public void loadJSON( JSONObject d )
	{
		firstname = realOptString( d, "firstname" );
		lastname = realOptString( d, "lastname" );
		email = realOptString( d, "email" );
		
		try
		{
			// An unknown or empty gender string makes valueOf throw, so the previous gender is
			// kept rather than cleared.
			gender = Gender.valueOf( realOptString( d, "gender" ) );
		}
		catch( IllegalArgumentException e )
		{}
		
		// The server sends seconds and Date takes milliseconds, so 86400 becomes 86400000 ms. A
		// missing value gives 0, the epoch. toJSON() divides by 1000 to reverse this.
		birthdate = new Date( d.optInt( "birthdate", 0 ) * 1000L );
		
		country = realOptString( d, "country" );
		province = realOptString( d, "province" );
		city = realOptString( d, "city" );
		timezone = realOptString( d, "timezone" );
		
		try
		{
			// A missing or malformed height object leaves the current measure unchanged.
			height.loadJSON( d.getJSONObject( "height" ) );
		}
		catch ( JSONException | RuntimeJSONException e )
		{
		}
		
		m_picture_full = realOptString( d, "picture_full" );
		m_picture_thumb = realOptString( d, "picture_thumb" );
	}
	
	
	/**
	 * Returns an empty string when the field is absent or JSON null, so the profile's string
	 * fields are never set to null from server data.
	 */
	protected String realOptString( JSONObject d, String field )
	{
		return d.isNull( field ) ? new String() : d.optString( field );
	}
	
	
	/**
	 * A null from toJSON() only happens when the picture could not be written, so it is reported
	 * as a PICTURE error and nothing is sent.
	 */
	public void save()
	{
		JSONObject request = toJSON();
		
		if( request == null )
		{
			m_listener.onProfileError( this, ProfileError.PICTURE );
		}
		else
		{
			m_currentRequest = UserApi.get( m_context ).request( SAVE_API, request, new ApiCallback()
			{	
				public void onApiSuccess( JSONObject d )
				{
					// Read before m_password is cleared below. When setPassword() gave a login
					// listener, the user logs in again with the new password before the pending
					// values are reset, so the order of these lines matters.
					boolean passwordChanged = m_password != null;
					
					if( m_login_listener != null )
						UserApi.login( m_context, email, m_password, m_login_listener );

					m_password = null;
					m_login_listener = null;
					m_listener.onProfileSaved( UserProfile.this, passwordChanged );
				}
			} );
		}
	}
	
	
	public JSONObject toJSON()
	{
		JSONObject d = new JSONObject();
		
		try
		{
			d.putOpt( "firstname", firstname );
			d.putOpt( "lastname", lastname );
			d.putOpt( "email", email );
			d.putOpt( "gender", gender.toString() );
			// Converts milliseconds back to whole seconds, matching what loadJSON() reads.
			d.putOpt( "birthdate", birthdate.getTime() / 1000 );
			d.putOpt( "country", country );
			d.putOpt( "province", province );
			d.putOpt( "city", city );
			d.putOpt( "timezone", timezone );
			if( m_password != null ) d.putOpt( "password", m_password );
			// The new picture is JPEG-compressed at quality 90 into a file stream, and the
			// stream's JSON descriptor is sent. An IOException makes the whole method return null,
			// which save() reports as a picture error.
			if( m_newPicture != null )
			{
				try
				{
					JSONFileStream pictureStream = JSONFileStream.create( "picture.jpg" );
					m_newPicture.compress( Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, pictureStream );
					d.putOpt( "picture", pictureStream.getJSONObject() );
				}
				catch( IOException e )
				{
					return null;
				}
			}
			d.putOpt( "height", height.toJSON() );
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
	
	
	/**
	 * Maps the server's ErrorCode text onto ProfileError. Both picture codes give PICTURE, and any
	 * other code, or none, gives UNKNOWN.
	 */
	public void processError( JSONObject e )
	{
		String code = e.optString( "ErrorCode" );
		ProfileError pe = null;
		
		if( code.equals( "EMAIL_INVALID" ) )
			pe = ProfileError.EMAIL_INVALID;
		else if ( code.equals( "EMAIL_USED" ) )
			pe = ProfileError.EMAIL_USED;
		else if ( code.equals( "INVALID GENDER" ) )
			pe = ProfileError.GENDER;
		else if ( code.equals( "INVALID COUNTRY" ) )
			pe = ProfileError.COUNTRY;
		else if ( code.equals( "INVALID HEIGHT" ) )
			pe = ProfileError.HEIGHT;
		else if ( code.equals( "PICTURE ERROR" ) || code.equals( "INVALID PICTURE FORMAT" ) )
			pe = ProfileError.PICTURE;
		else if ( code.equals( "INVALID CUSTOM FIELD" ) )
			pe = ProfileError.CUSTOM_FIELD;
		else
			pe = ProfileError.UNKNOWN;
		
		m_listener.onProfileError( this, pe );
	}


	/**
	 * Only stored here. The password goes out with the next save(), and after it succeeds the
	 * listener, when not null, is used to log in again.
	 */
	public void setPassword( String password, UserApi.LoginListener listener )
	{
		m_password = password;
		m_login_listener = listener;
	}


	public String getCurrentPictureThumb()
	{
		return m_picture_thumb;
	}
	
	
	public String getCurrentPictureFull()
	{
		return m_picture_full;
	}
	
	
	/**
	 * The bitmap must be square and at most 512 pixels wide. For example, 512x512 is accepted,
	 * while 600x600 and 300x400 are rejected. It is stored and only compressed when save() builds
	 * the request.
	 */
	public void setProfilePicture( Bitmap b ) throws IllegalArgumentException
	{
		if( b.getWidth() != b.getHeight() )
			throw new IllegalArgumentException( "Input picture bitmap is not a square" );
		else if( b.getWidth() > PICTURE_MAX_SIZE )
			throw new IllegalArgumentException( "Input picture is too large" );
		
		m_newPicture = b;
	}
	
	
	public Bitmap getNewProfilePicture()
	{
		return m_newPicture;
	}
}
