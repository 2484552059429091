package com.zenvalor.app.training.biometric;

import android.content.Context;

import com.renvizo.api.APIException;
import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.common.UserApi;
import com.renvizo.tools.JSONMeasure;
import com.renvizo.tools.JSONizable;
import com.renvizo.tools.Measure;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** Contains the values taken by the user for its biometric record of a day */
public class BiometricData implements JSONizable
{
	// ------------------------------------------ CLASS --------------------------------------------
	public static final String ERROR_INVALID_ID = "INVALID ID";
	public static final String ERROR_LAST_NOT_FOUND = "NO ITEM FOUND";

	/** Operations returned for the exceptions */
	public static final int OPERATION_LOAD = 1;
	public static final int OPERATION_SAVE = 2;
	
	public static final String API_SET_BIOMETRIC = "training/addBiometricData.php";
	
	
	/** The listener interface */
	public interface BiometricDataListener
	{
		public void onBiometricDataSaved(BiometricData item);
		public void onBiometricDataLoaded(BiometricData item);
		public void onBiometricDataError(int operation, Exception e); // called when the request failed
	}
	
	
	// ---------------------------------------- ATTRIBUTES -----------------------------------------
	/** The context linked to the current item, may be null */
	protected Context m_context;
	
	/** The listener linked to the current item. Mandatory for networking */
	protected BiometricDataListener m_listener;
	
	/** The ID of the current item */
	protected String m_id = null;
	
	protected Date m_date = new Date();
	
	/* Simple biometrics available in the app */
	protected JSONMeasure m_weight = new JSONMeasure(Measure.Unit.kg, 0.0);
	protected JSONMeasure m_waistline = new JSONMeasure(Measure.Unit.cm, 0.0);
	
	
	// -------------------------------------- PUBLIC METHODS ---------------------------------------
	public BiometricData()
	{
		this(null, null);
	}
	
	public BiometricData(Context context, BiometricDataListener listener)
	{
		m_context = context;
		m_listener = listener;
	}
	
	
	/* Accessors / setters */
	public Date getDate()
	{
		return m_date;
	}
	
	public void setDate(Date date)
	{
		m_date = date;
	}
	
	public JSONMeasure getWeight()
	{
		// Returns a copy so callers cannot change the stored unit or value without going through
		// setWeight.
		return new JSONMeasure(m_weight);
	}
	
	public void setWeight(JSONMeasure weight)
	{
		// Verify the new measure
		if ( !m_weight.unit.isCompatible(weight.unit) )
			throw new IllegalArgumentException("The new measure is not compatible with weight measures!");
		// Copy
		m_weight.unit = weight.unit;
		// The unit and value are copied into the existing object, so the caller's measure stays
		// independent of this item.
		m_weight.value = weight.value;
	}
	
	public JSONMeasure getWaistline()
	{
		return new JSONMeasure(m_waistline);
	}
	
	public void setWaistline(JSONMeasure waistline)
	{
		// Only units compatible with the current one (cm at start) are accepted, so the waistline
		// stays a length.
		if ( !m_waistline.unit.isCompatible(waistline.unit) )
			throw new IllegalArgumentException("The new measure is not compatible with length measures!");
		m_waistline.unit = waistline.unit;
		m_waistline.value = waistline.value;
	}
	
	public void load()
	{
		load(m_id);
	}
	
	/** Fetch data on the server, corresponding to the id given in parameter */
	public void load(String id)
	{
		// Verify the current state of the program
		if ( m_listener == null || m_context == null )
			throw new IllegalStateException("Cannot perform load operation without a Context and listener");
	
		// Fetch the data
		try {
			// Create the json doc to send
			JSONObject doc = new JSONObject();
			// putOpt leaves out the key when id is null, so load() before any id is set sends an
			// empty request.
			doc.putOpt("id", id);
			
			// Get an instance of the local API
			UserApi api = UserApi.get(m_context);
			
			// Make the request
			api.request("training/getItem.php", doc, new LoadListener());
		}
		catch (JSONException e) {} // be silent
	}
	
	/** Load the object with the last one set by the user, in the server */
	private void loadLast()
	{
		// Fetch the data
		try {
			// Create the json doc to send
			JSONObject doc = new JSONObject();
			doc.put("lastOf", "biometric");
			
			// Get an instance of the local API
			UserApi api = UserApi.get(m_context);
			
			// Make the request
			api.request("training/getItem.php", doc, new LoadListener());
		}
		catch (JSONException e) {} // be silent
	}
	
	
	/** Save the new values to the server using the ID set for this object. */
	public void save()
	{
		// Check the current status of the program
		if ( m_context == null || m_listener == null )
			throw new IllegalStateException("Cannot perform save operation without a listener");
		
		UserApi api = UserApi.get(m_context);
		JSONObject doc = toJSON();
		
		api.request(BiometricData.API_SET_BIOMETRIC, doc, new SaveListener());
	}
	
	/** Force the save to be made on a new ID */
	public void saveAsNew()
	{
		// Clearing the id makes toJSON leave out "id", so the request carries no id.
		m_id = null;
		save();
	}
	
	
	/**
	 * Returns at once; fields hold their defaults until the listener's onBiometricDataLoaded
	 * fires. Unlike load(), no context or listener check is made here.
	 */
	public static BiometricData getLast(Context c, BiometricDataListener listener)
	{
		BiometricData bio = new BiometricData(c, listener);
		bio.loadLast();
		return bio; 
	}
	
	
	
	// --------------------------------------- JSONizable ------------------------------------------
	@Override
	public void loadJSON(JSONObject json)
	{
		m_id = json.optString("id", null);
		// The server sends seconds; multiplying by 1000L makes the product a long, so large
		// timestamps don't overflow int. A missing "date" gives 0, i.e. the epoch (1 Jan 1970).
		// Example: 1700000000 becomes 1700000000000 ms.
		m_date = new Date(json.optInt("date") * 1000L); // Java works with milliseconds
		
		// A missing or non-object "weight" leaves the previous weight untouched instead of
		// resetting it.
		try { m_weight.loadJSON(json.getJSONObject("weight")); } catch (JSONException e) {}
		try { m_waistline.loadJSON(json.getJSONObject("waistline")); } catch (JSONException e) {}
	}
	
	@Override
	public JSONObject toJSON()
	{
		JSONObject json = null;
		try {
			json = new JSONObject();
			
			json.putOpt("id", m_id);
			// Sent under "dateTimestamp", not "date" as read in loadJSON, so a toJSON/loadJSON
			// round trip does not restore the date. Milliseconds are truncated, e.g. 1700000000999
			// ms is sent as 1700000000.
			json.putOpt("dateTimestamp", m_date.getTime() / 1000); // Java's stored in ms, but PHP not
			
			json.put("weight", m_weight.toJSON());
			json.put("waistline", m_waistline.toJSON());
		}
		catch (JSONException e) {
			// Callers get null on a JSON failure; save() then passes that null to the request.
			json = null;
		}
		return json;
	}
	
	
	// ------------------------------------------ PRIVATE ------------------------------------------
	protected class LoadListener implements JSONApiRequest.Callback
	{
		@Override
		public void onApiSuccess(JSONObject data)
		{
			// Fields are filled before the listener is told, so it sees the loaded values.
			loadJSON(data);
			m_listener.onBiometricDataLoaded(BiometricData.this);
		}
		
		@Override
		public void onApiError(JSONObject error)
		{
			APIException exception = APIException.fromJSON(error);
			// Server-side errors are reported through the same path as network errors, with
			// OPERATION_LOAD.
			onNetworkError(exception);
		}
		
		@Override
		public void onNetworkError(Exception e)
		{
			m_listener.onBiometricDataError(BiometricData.OPERATION_LOAD, e);
		}
	}
	
	protected class SaveListener implements JSONApiRequest.Callback
	{
		@Override
		public void onApiSuccess(JSONObject data)
		{
			// The server response is not read, so a new id is not stored after saveAsNew.
			m_listener.onBiometricDataSaved(BiometricData.this);
		}
		
		@Override
		public void onApiError(JSONObject error)
		{
			// As with loading, API errors reach the listener as OPERATION_SAVE errors.
			onNetworkError(APIException.fromJSON(error));
		}
		
		@Override
		public void onNetworkError(Exception e)
		{
			m_listener.onBiometricDataError(BiometricData.OPERATION_SAVE, e);
		}
	}

}
