/*
 * Home page of virtual coaching. When its view is created, it asks the server whether coaching is
 * enabled, then fills an initially empty frame with either the inactive layout (start button) or
 * the active layout (disable and restart buttons). One Listeners instance handles the status
 * response, all button clicks and the OK button of both error dialogs. Start and restart switch to
 * the questionnaire fragment. Disable posts a request and, on success, goes to the training
 * screen, as does dismissing any error dialog.
 */
package com.renvizo.app.virtualcoach;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvizo.api.APIException;
import com.renvizo.api.JSONApiRequest;
import com.renvizo.app.ApiLoaderFragment;
import com.renvizo.app.MainActivity;
import com.renvizo.app.R;
import com.renvizo.app.common.UserApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Virtual coaching home page
 */
public class VCFragment extends ApiLoaderFragment
{
	/**
	 * Created in onCreate so it exists before onCreateView registers it for the status request and
	 * the buttons.
	 */
	protected Listeners m_listeners;

	/**
	 * Stays empty until the status response arrives.
	 */
	protected FrameLayout m_frame;

	public static final String API_VC_STATUS  = "virtualcoach/getInfo.php";
	public static final String API_VC_DISABLE = "virtualcoach/disable.php";

	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);

		m_listeners = new Listeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved)
	{
		m_frame = new FrameLayout(getActivity());

		try {
			JSONObject data = new JSONObject();
			JSONArray fetch = new JSONArray();
			// Requests the ENABLED field, which Listeners.onApiSuccess reads.
			fetch.put("ENABLED");

			data.put("fetch", fetch);
			UserApi.get(getActivity()).request(API_VC_STATUS, data, m_listeners);
		}
		catch (JSONException ignore) {}

		return m_frame;
	}

	public void showInactiveScreen()
	{
		// Clearing first ensures only one of the two screens is shown when a screen is rebuilt.
		m_frame.removeAllViews();
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.vc_home_inactive, null);
		v.findViewById(R.id.button_start).setOnClickListener(m_listeners);
		m_frame.addView(v);
	}

	public void showActiveScreen()
	{
		m_frame.removeAllViews();
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.vc_home_active,   null);
		v.findViewById(R.id.button_disable).setOnClickListener(m_listeners);
		v.findViewById(R.id.button_restart).setOnClickListener(m_listeners);
		m_frame.addView(v);
	}

	public void onButtonStartClicked()
	{
		((MainActivity) getActivity()).setActiveFragment(new VCQuestionnaireFragment());
	}

	public void onButtonDisableClicked()
	{
		try {
			JSONObject data = new JSONObject();
			data.put("disable", true);

			UserApi.get(getActivity()).request(API_VC_DISABLE, data, new DisableVCListener());
		}
		catch (JSONException ignore) {}
	}

	public void onButtonRestartClicked()
	{
		// Restart takes the same path as start and opens a new questionnaire.
		onButtonStartClicked();
	}

	protected class Listeners
			implements
					JSONApiRequest.Callback, DialogInterface.OnClickListener, View.OnClickListener
	{
		@Override
		public void onApiSuccess(JSONObject data)
		{
			// A missing or false ENABLED value shows the inactive screen.
			if (data.optBoolean("ENABLED", false)) {
				showActiveScreen();
			}
			else {
				showInactiveScreen();
			}
		}

		@Override
		public void onApiError(JSONObject data)
		{
			// API errors are shown with the same dialog as network failures.
			onNetworkError(APIException.fromJSON(data));
		}

		@Override
		public void onNetworkError(Exception e)
		{
			Log.e("RenviZo", "Error getting VC status", e);

			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_error)
				.setMessage(R.string.vc_status_error)
				.setPositiveButton(R.string.button_ok, this)
				.show();
		}

		/**
		 * OK on either error dialog leaves this page for the training screen, because
		 * DisableVCListener also uses this listener.
		 */
		@Override
		public void onClick(DialogInterface dialog, int button)
		{
			((MainActivity) getActivity()).nav_training(null);
		}

		@Override
		public void onClick(View v)
		{
			// One listener serves all three buttons, so it dispatches on the view id; other ids
			// are ignored.
			switch (v.getId())
			{
				case R.id.button_disable:
					onButtonDisableClicked();
					break;
				case R.id.button_restart:
					onButtonRestartClicked();
					break;
				case R.id.button_start:
					onButtonStartClicked();
					break;
			}
		}
	}

	/**
	 * A separate callback keeps the disable response from reaching Listeners.onApiSuccess, which
	 * would redraw a screen instead of navigating away.
	 */
	protected class DisableVCListener
			implements JSONApiRequest.Callback
	{
		@Override
		public void onApiSuccess(JSONObject data)
		{
			((MainActivity) getActivity()).nav_training(null);
		}

		@Override
		public void onApiError(JSONObject data)
		{
			onNetworkError(APIException.fromJSON(data));
		}

		@Override
		public void onNetworkError(Exception e)
		{
			Log.e("RenviZo", "Error disabling VC", e);

			// Reuses the status error message, and passes m_listeners as the OK handler so that
			// dismissing the dialog also navigates to training.
			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_error)
				.setMessage(R.string.vc_status_error)
				.setPositiveButton(R.string.button_ok, m_listeners)
				.show();
		}
	}
}
