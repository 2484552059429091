/*
 * Shows the user's profile, settings and, in register mode, their last weight in one form, and
 * saves them back as a chain of asynchronous requests. Each load or save calls setLoading(true),
 * and the matching loaded, saved or error callback calls setLoading(false). A save runs in this
 * order: saveProfile, then onProfileSaved (or onLoginSuccess after a password change), then
 * saveSettings and onSettingsSaved. From there, register mode goes on through saveBiometric and
 * UserActivator to restart MainActivity, while edit mode navigates to training. The m_register
 * flag decides which views tagged "register" or "optional" are visible. A new picture comes from a
 * content picker and a crop activity, with local cropping as a fallback.
 */
package com.renvizo.app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvizo.app.ApiLoaderFragment;
import com.renvizo.app.LayoutTools;
import com.renvizo.app.MainActivity;
import com.renvizo.app.R;
import com.renvizo.app.common.CountryAdapter;
import com.renvizo.app.common.NumberAdapter;
import com.renvizo.app.common.ProvinceAdapter;
import com.renvizo.app.common.UserApi;
import com.renvizo.tools.BitmapUtils;
import com.renvizo.tools.JSONMeasure;
import com.renvizo.tools.Measure;
import com.renvizo.tools.UTCDate;
import com.renvizo.ui.LazyImageView;
import com.zenvalor.app.training.biometric.BiometricData;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class ProfileFragment extends ApiLoaderFragment implements
		UserProfile.ProfileListener,
		UserSettings.SettingsListener,
		BiometricData.BiometricDataListener,
		UserActivator.UserActivatorListener,
		AdapterView.OnItemSelectedListener,
		UserApi.LoginListener,
		View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and dispatched in onActivityResult.
	 */
	public static final int SELECT_PICTURE_RETURN = 1;
    public static final int CROP_PICTURE_RETURN   = 2;
    /**
     * Range of the birth year spinner. Position 0 is 1900, so a year maps to position year minus
     * 1900 (1985 gives 85); the end is read from the calendar once, when the class loads.
     */
    public static final int BIRTHDATE_START = 1900;
    public static final int BIRTHDATE_END = Calendar.getInstance().get(Calendar.YEAR);
	
	protected UserProfile m_profile;
	protected UserSettings m_settings;
	protected BiometricData m_biometric;
	protected CountryAdapter m_countryAdapter;
	protected ProvinceAdapter m_provinceAdapter;
	/**
	 * Register mode flag, applied to the views by setRegisterMode and kept across recreation under
	 * "profileMode".
	 */
	protected boolean m_register = false;
	protected int m_savePending = 0;
	
	// beginning of Layout vars
	protected LazyImageView m_picture;
	protected EditText m_firstname;
	protected EditText m_lastname;
	protected EditText m_email;
	protected EditText m_password;
	protected RadioGroup m_gender;
	protected Spinner m_birthdate_day;
	protected Spinner m_birthdate_month;
	protected Spinner m_birthdate_year;
	protected Spinner m_country;
	protected Spinner m_province;
	protected EditText m_city;
	protected EditText m_height_value;
	protected Spinner m_height_unit;
	protected EditText m_weight_value;
	protected Spinner m_weight_unit;
	
	protected Spinner m_unit_length;
	protected Spinner m_unit_distance;
	protected Spinner m_unit_weight;
	protected CheckBox m_email_message;
	protected CheckBox m_email_weekly_recap;
	protected CheckBox m_email_questionnaire_correction;
	protected CheckBox m_email_expire;
	
	protected TextView	m_province_label;

	protected Button m_button_save;
	// end of ui vars
	
	
	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		// Both models report back to this fragment; their loads only start in loadAll.
		m_profile = new UserProfile(getActivity(), this);
		m_settings = new UserSettings(getActivity(), this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.profile_profile, container, false);
		// Place some initial code to init layout variables
		
		m_picture = (LazyImageView) v.findViewById(R.id.picture);		
		m_picture.setOnClickListener(this);
		m_firstname = (EditText) v.findViewById(R.id.firstname);
		m_lastname = (EditText) v.findViewById(R.id.lastname);
		m_email = (EditText) v.findViewById(R.id.email);
		m_password = (EditText) v.findViewById(R.id.password);
		m_gender = (RadioGroup) v.findViewById(R.id.gender);
		m_birthdate_day = (Spinner) v.findViewById(R.id.birthdate_day);
		m_birthdate_month = (Spinner) v.findViewById(R.id.birthdate_month);
		m_birthdate_year = (Spinner) v.findViewById(R.id.birthdate_year);
		// The day list is the same 1 to 31 for every month, so day d sits at position d - 1.
		m_birthdate_day.setAdapter(new NumberAdapter(1, 31, android.R.layout.simple_spinner_dropdown_item));
		m_birthdate_year.setAdapter(new NumberAdapter(BIRTHDATE_START, BIRTHDATE_END, android.R.layout.simple_spinner_dropdown_item));
		m_provinceAdapter = new ProvinceAdapter(android.R.layout.simple_spinner_dropdown_item);
		m_province = (Spinner) v.findViewById(R.id.province);
		m_province.setAdapter(m_provinceAdapter);
		m_province_label = (TextView) v.findViewById(R.id.province_label);
		m_countryAdapter = new CountryAdapter(android.R.layout.simple_spinner_dropdown_item);
		// A negative position means the locale's country code is not in the adapter, and the first
		// country is used instead.
		int currentCountry = m_countryAdapter.getPositionByCode(Locale.getDefault().getCountry());
		m_country = (Spinner) v.findViewById(R.id.country);
		// The listener is attached before the initial selection, so the province row's visibility
		// follows the starting country.
		m_country.setOnItemSelectedListener(this);
		m_country.setAdapter(m_countryAdapter);
		m_country.setSelection(currentCountry >= 0 ? currentCountry : 0);
		m_city = (EditText) v.findViewById(R.id.city);
		m_height_value = (EditText) v.findViewById(R.id.height_value);
		m_height_unit = (Spinner) v.findViewById(R.id.height_unit);
		m_weight_value = (EditText) v.findViewById(R.id.weight_value);
		m_weight_unit = (Spinner) v.findViewById(R.id.weight_unit);
		
		m_unit_length = (Spinner) v.findViewById(R.id.unit_length);
		m_unit_distance = (Spinner) v.findViewById(R.id.unit_distance);
		m_unit_weight = (Spinner) v.findViewById(R.id.unit_weight);
		m_email_message = (CheckBox) v.findViewById(R.id.email_message);
		m_email_weekly_recap = (CheckBox) v.findViewById(R.id.email_weekly_recap);
		m_email_questionnaire_correction = (CheckBox) v.findViewById(R.id.email_questionnaire_correction);
		m_email_expire = (CheckBox) v.findViewById(R.id.email_expire);

		TextView terms = (TextView) v.findViewById(R.id.terms_text);
		// The terms string resource holds HTML markup, rendered here as styled text.
		terms.setText(Html.fromHtml(getResources().getString(R.string.profile_terms)));
		
		m_button_save = (Button) v.findViewById(R.id.button_save);
		m_button_save.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle data) {
		super.onActivityCreated(data);
		
		// A non-null bundle means the fragment is being recreated, so no reload is done; the
		// picture comes back from the bundle, either as an unsaved new bitmap or as the current
		// URL.
		if (data != null) {
			setRegisterMode(data.getBoolean("profileMode", m_register));
			if (data.containsKey("newProfilePicture"))
				setProfilePicture((Bitmap) data.getParcelable("newProfilePicture"));
			else if (data.containsKey("currentProfilePictureUrl"))
				m_picture.setImageUrl(data.getString("currentProfilePictureUrl"));
		} else {
			// First creation applies a mode that may have been set before the view existed, then
			// loads everything.
			setRegisterMode(m_register);
			loadAll();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle data) {
		data.putBoolean("profileMode", m_register);
		// A picked but unsaved bitmap takes priority over the server URL, so a new choice survives
		// rotation.
		if (m_profile.getNewProfilePicture() != null)
			 data.putParcelable("newProfilePicture", m_profile.getNewProfilePicture());
		else
			data.putString("currentProfilePictureUrl", m_profile.getCurrentPictureFull());
	}
		
	
	/**
	 * May be called before the view exists; in that case only the flag is stored, and
	 * onActivityCreated applies it later.
	 */
	public void setRegisterMode(boolean active) {
		m_register = active;
		if (getView() != null) {
			for (View v : LayoutTools.findViewsByTag((ViewGroup)getView(), "optional"))
				v.setVisibility(active ? View.GONE : View.VISIBLE);
			for (View v : LayoutTools.findViewsByTag((ViewGroup)getView(), "register"))
				v.setVisibility(active ? View.VISIBLE : View.GONE);

			// In edit mode the province row is shown only for Canada ("CA"); in register mode this
			// block leaves the province visibility unchanged.
			if (!active && !((CountryAdapter.Country)m_country.getSelectedItem()).code.equals("CA")) {
				m_province.setVisibility(View.GONE);
	            m_province_label.setVisibility(View.GONE);
			}
			
			m_password.setHint(active ? R.string.profile_password_hint_required : R.string.profile_password_hint_opt);
		}
	}
	
	/**
	 * One setLoading(true) is made for each request, matched by setLoading(false) in that
	 * request's callback. The last weight is fetched only in register mode, which is what
	 * saveBiometric later relies on.
	 */
	public void loadAll() {
		setLoading(true);
		m_profile.load();
		setLoading(true);
		m_settings.load();
		if (m_register) {
			setLoading(true);
			m_biometric = BiometricData.getLast(getActivity(), this);
		}
	}
	
	public void saveProfile() {
		setLoading(true);
		UserProfile p = m_profile;
		p.firstname = m_firstname.getText().toString();
		p.lastname = m_lastname.getText().toString();
		p.email = m_email.getText().toString();
		// A non-empty password is sent separately, with this fragment as the login listener. An
		// empty password is allowed when editing but stops the save in register mode.
		if (m_password.getText().length() > 0) {
			p.setPassword(m_password.getText().toString(), this);
			m_savePending++;
		} else if (m_register) {
			showMessage(getString(R.string.profile_error_passwordRequired));
			setLoading(false);
			return;
		}
		// If no gender is checked, the male button is used. The button's tag must match a Gender
		// constant name, or valueOf throws.
		RadioButton selectedGenderBox = (RadioButton) 
			m_gender.findViewById(m_gender.getCheckedRadioButtonId() >= 0 ? m_gender.getCheckedRadioButtonId() : R.id.gender_male);
		p.gender = UserProfile.Gender.valueOf(selectedGenderBox.getTag().toString());
		// Month is taken by position (0-based, as getFromYMD wants); day and year are the spinner
		// values themselves.
		p.birthdate = UTCDate.getFromYMD(/*year*/(Integer)m_birthdate_year.getSelectedItem(), /*month*/m_birthdate_month.getSelectedItemPosition(), /*day*/(Integer)m_birthdate_day.getSelectedItem()).getDate();
		p.country = ((CountryAdapter.Country)m_country.getSelectedItem()).code;
		// The province code is taken even when the province spinner is hidden for a non-Canadian
		// country.
		p.province = ((ProvinceAdapter.Province)m_province.getSelectedItem()).code;
		p.city = m_city.getText().toString();
		// A height that does not parse, such as an empty field, leaves the previous p.height
		// unchanged instead of failing the save.
		try {
			p.height = new JSONMeasure(
					Measure.Unit.valueOf(m_height_unit.getSelectedItem().toString()), 
					Double.parseDouble(m_height_value.getText().toString()));
		} catch (NumberFormatException e) {
		}
		// The outcome arrives in onProfileSaved or in one of the onProfileError overloads.
		p.save();
	}
	
	public void saveSettings() {
		setLoading(true);
		UserSettings s = m_settings;
		// Each unit spinner item's text must be a Measure.Unit constant name.
		s.lengthUnit = Measure.Unit.valueOf(m_unit_length.getSelectedItem().toString());
		s.distanceUnit = Measure.Unit.valueOf(m_unit_distance.getSelectedItem().toString());
		s.weightUnit = Measure.Unit.valueOf(m_unit_weight.getSelectedItem().toString());
		s.email_message = m_email_message.isChecked();
		s.email_weekly_recap = m_email_weekly_recap.isChecked();
		s.email_questionnaire_correction = m_email_questionnaire_correction.isChecked();
		s.email_expire = m_email_expire.isChecked();
		
		// The outcome arrives in onSettingsSaved or onSettingsError.
		s.save();
	}
	
	/**
	 * Needs m_biometric from loadAll in register mode. The weight is parsed before
	 * setLoading(true), so a bad value shows profile_error_weight without leaving the loading
	 * state on.
	 */
	public void saveBiometric() {
		try {
			m_biometric.setWeight(new JSONMeasure(
					Measure.Unit.valueOf(m_weight_unit.getSelectedItem().toString()), 
					Double.parseDouble(m_weight_value.getText().toString())));
		
			setLoading(true);
			// The weight is stamped with the current time and stored as a new record; success
			// continues in onBiometricDataSaved.
			m_biometric.setDate(new Date());
			m_biometric.saveAsNew();
		} catch (NumberFormatException e) {
			showMessage(getString(R.string.profile_error_weight));
		}
	}
	
	public void selectProfilePicture() {
		// Lets any app that returns image content provide the picture; the result comes back under
		// SELECT_PICTURE_RETURN.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    	intent.setType("image/*");
    	Intent chooser = Intent.createChooser(intent, "File");
    	startActivityForResult(chooser, SELECT_PICTURE_RETURN);
	}
	
	protected void startProfilePictureCrop(Uri pictureUri) {
		try {
			 // Asks the crop activity for a square 256x256 bitmap returned inline in the "data"
			 // extra, which onActivityResult reads.
			 Intent i = new Intent("com.android.camera.action.CROP");
			 i.setDataAndType(pictureUri, "image/*");
			 i.putExtra("crop", "true");
			 i.putExtra("aspectX", 1);
			 i.putExtra("aspectY", 1);
			 i.putExtra("outputX", 256);
			 i.putExtra("outputY", 256);
			 i.putExtra("return-data", true);
	
		     startActivityForResult(i, CROP_PICTURE_RETURN);
		   
		} catch (ActivityNotFoundException e) {
			 // If no crop activity is installed, the user is warned and the image is
			 // center-cropped locally to 256x256. If that fails too, the error is only logged and
			 // the picture stays unchanged.
			 Toast t = Toast.makeText(getActivity(), getString(R.string.profile_error_autocrop), Toast.LENGTH_LONG);
			 t.show();
	    	try {
				setProfilePicture(BitmapUtils.autoCrop(BitmapUtils.fromUri(getActivity(), pictureUri), 256, 256));
			} catch (Exception e1) {
				Log.e("RenviZo", "Automatic picture cropping fallback failed.", e1);
			}
		}
	}
	
	/**
	 * Keeps the bitmap on the profile model and shows it at once.
	 */
	public void setProfilePicture(Bitmap bitmap) {
		m_profile.setProfilePicture(bitmap);
		m_picture.setImageBitmap(bitmap);
	}
	
	public void showMessage(String message) {
		new AlertDialog.Builder(getActivity())
	    	.setTitle(R.string.dialog_error)
	    	.setMessage(message)
	    	.setNeutralButton(R.string.button_ok, null)
	    	.show();
	}
	
	
	@Override
	public void onProfileLoaded(UserProfile p) {
		setLoading(false);
		// The picture loads lazily from the profile's full-size picture URL.
		m_picture.setImageUrl(p.getCurrentPictureFull());
		m_firstname.setText(p.firstname);
		m_lastname.setText(p.lastname);
		m_email.setText(p.email);
		((RadioButton) m_gender.findViewById(p.gender == UserProfile.Gender.female ? R.id.gender_female : R.id.gender_male)).setChecked(true);
		// A missing birthdate shows today's date. Positions are the day minus one, the zero-based
		// month and the year minus BIRTHDATE_START, so a year outside the range is invalid.
		UTCDate d = new UTCDate(p.birthdate != null ? p.birthdate : new Date());
		m_birthdate_day.setSelection(d.getDay() - 1);
		m_birthdate_month.setSelection(d.getMonth());
		m_birthdate_year.setSelection(d.getYear() - BIRTHDATE_START);
		// Unknown country or province codes fall back to the first entry.
		int country = m_countryAdapter.getPositionByCode(p.country);  
		m_country.setSelection(country >= 0 ? country : 0);
		int province = m_provinceAdapter.getPositionByCode(p.province);  
		m_province.setSelection(province >= 0 ? province : 0);
		m_city.setText(p.city);
		m_height_value.setText(Double.toString(p.height.value));
		// The unit is selected by matching its name against the spinner items, using position 0 if
		// none matches.
		m_height_unit.setSelection(findAdapterValue(m_height_unit, p.height.unit.toString()));
	}
	
	@Override
	public void onProfileSaved(UserProfile profile, boolean passwordChanged) {
		// After a password change, loading stays on and the chain continues in onLoginSuccess
		// instead.
		if (!passwordChanged) {
			setLoading(false);
			saveSettings();
		}
	}

	@Override
	public void onProfileError(UserProfile profile, UserProfile.ProfileError e) {
		// Known profile errors get specific messages; any other value gets the generic
		// unexpected-error text.
		setLoading(false);
		String m;
		switch (e) {
		case EMAIL_INVALID:
			m = getString(R.string.profile_error_emailInvalid);
			break;
		case EMAIL_USED:
			m = getString(R.string.profile_error_emailUsed);
			break;
		case PICTURE:
			m = getString(R.string.profile_error_pictureUpload);
			break;
		default:
			m = getString(R.string.profile_error_unexpected);
		}
		showMessage(m);
	}

	@Override
	public void onProfileError(UserProfile profile, Exception e) {
		// Transport failures from the profile, settings, biometric and activation requests all end
		// in onNetworkError.
		Log.e("RenviZo", "Failed to save profile: network error", e);
		onNetworkError(e);
	}

	@Override
	public void onSettingsLoaded(UserSettings s) {
		setLoading(false);
		// Each unit spinner is set by the unit's enum name, as in onProfileLoaded.
		m_unit_length.setSelection(findAdapterValue(m_unit_length, s.lengthUnit.toString()));
		m_unit_distance.setSelection(findAdapterValue(m_unit_distance, s.distanceUnit.toString()));
		m_unit_weight.setSelection(findAdapterValue(m_unit_weight, s.weightUnit.toString()));
		m_email_message.setChecked(s.email_message);
		m_email_weekly_recap.setChecked(s.email_weekly_recap);
		m_email_questionnaire_correction.setChecked(s.email_questionnaire_correction);
		m_email_expire.setChecked(s.email_expire);
	}
	
	@Override
	public void onSettingsSaved(UserSettings settings) {
		setLoading(false);
		// Register mode goes on to store the weight; edit mode ends the save chain by moving to
		// the training screen.
		if (m_register) {
			saveBiometric();
		} else {
			((MainActivity)getActivity()).nav_training(null);
		}
	}

	@Override
	public void onSettingsError(UserSettings settings, Exception e) {
		Log.e("RenviZo", "Failed to save settings: network error", e);
		onNetworkError(e);
	}
	
	/**
	 * Shared failure path: clears loading and shows one generic network message, whichever request
	 * failed.
	 */
	public void onNetworkError(Exception e) {
		setLoading(false);
		showMessage(getString(R.string.profile_error_network));
	}
	
	@Override
	public void onLoginSuccess(JSONObject data) {
		setLoading(false);
		saveSettings();
	}
	
	@Override
	public void onLoginError(JSONObject data) {
		// The error payload is ignored; both login failures show the same log-back message.
		onLoginNetworkError(null);
	}
	
	@Override
	public void onLoginNetworkError(Exception e) {
		setLoading(false);
		showMessage(getString(R.string.profile_error_logback));
	}

	@Override
	public void onBiometricDataLoaded(BiometricData data) {
		setLoading(false);
		// Fills the weight fields from the last stored record; this load happens only in register
		// mode.
		m_weight_unit.setSelection(findAdapterValue(m_weight_unit, data.getWeight().unit.toString()));
		m_weight_value.setText(Double.toString(data.getWeight().value));
	}

	@Override
	public void onBiometricDataSaved(BiometricData data) {
		// The constructor sends the activation request at once. Loading is not cleared here, so it
		// stays on until activation succeeds or fails.
		new UserActivator(getActivity(), this);
	}

	@Override
	public void onBiometricDataError(int operation, Exception e) {
		setLoading(false);
		// In register mode load errors are not shown, since a new user may have no stored weight.
		if (!m_register || operation == BiometricData.OPERATION_SAVE) {
			Log.e("RenviZo", "Failed to load biometric:", e);
			onNetworkError(e);
		}
	}
	
	@Override
	public void onAccountActivated() {
		// Starts a fresh MainActivity and finishes the current one once the new account is active.
		Intent i = new Intent(getActivity(), MainActivity.class);
		getActivity().startActivity(i);
		getActivity().finish();
	}

	@Override
	public void onAccountActivationFailed(Exception e) {
		onNetworkError(e);
	}
	
	protected int findAdapterValue(Spinner spinner, Object value) {
		return findAdapterValue(spinner.getAdapter(), value);
	}
	
	/**
	 * Linear search using equals on each adapter item. It returns 0 when nothing matches, so an
	 * unknown value such as an unlisted unit name selects the first item.
	 */
	protected int findAdapterValue(Adapter adapter, Object value) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).equals(value))
				return i;
		return 0;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only Canada shows the province picker and its label.
		if (m_countryAdapter.getItem(position).code.equals("CA")) {
			m_province.setVisibility(View.VISIBLE);
            m_province_label.setVisibility(View.VISIBLE);
		} else {
			m_province.setVisibility(View.GONE);
            m_province_label.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// With no selection, the country at position 0 decides the province visibility.
		onItemSelected(parent, null, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference to the two views that registered this listener.
		if (v == m_picture)
			selectProfilePicture();
		else if (v == m_button_save)
			saveProfile();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked image goes on to cropping, and a crop result supplies the bitmap. Results other
		// than RESULT_OK are ignored for both request codes.
		switch(requestCode) {
            case SELECT_PICTURE_RETURN:
                if(resultCode == Activity.RESULT_OK){
                    startProfilePictureCrop(data.getData());
                }
                break;
            case CROP_PICTURE_RETURN:
            	if(resultCode == Activity.RESULT_OK) {
     		       setProfilePicture((Bitmap) data.getExtras().getParcelable("data"));
            	}
                break;
		   default:
		       Log.w("RenviZo", "Got an unwanted activity result, ignoring...");
		}
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No options menu is added in register mode.
		if (!m_register) {
	    	inflater.inflate(R.menu.profile_home, menu);
	        super.onCreateOptionsMenu(menu, inflater, R.id.save);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu save item starts the same chain as the save button.
            case R.id.save:
            	saveProfile();
            	return true;
        	default:
        		return super.onOptionsItemSelected(item);
        }
	}
}
