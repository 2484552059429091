/*
 * Hosts a ProfileFragment in register mode inside a FrameLayout built in code rather than inflated
 * from a layout. Pressing Back abandons registration: it logs out and starts a fresh login task.
 */
package com.renvizo.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.FrameLayout;

import com.renvizo.app.common.UserApi;
import com.renvizo.app.profile.ProfileFragment;

/**
 * Account registration aka. profile editor in Register Mode. For details on
 * Register Mode, see the ProfileFragment class.
 */
public class RegisterActivity extends ActionBarActivity {
	/**
	 * Simple constant identifying the main content view
	 */
	public static final int FRAME_CONTENT_ID = 1;
	
	protected ProfileFragment m_profile;
	
	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		
		m_profile = new ProfileFragment();
		// Register mode is set before the fragment is added, so it is in place before the
		// fragment's lifecycle runs.
		m_profile.setRegisterMode(true);

		FrameLayout layout = new FrameLayout(this);
		// The container needs this id so the fragment transaction can target it, because no layout
		// file supplies one.
		layout.setId(FRAME_CONTENT_ID);
		setContentView(layout);
		getSupportFragmentManager().beginTransaction().add(FRAME_CONTENT_ID, m_profile, null).commit();
	}
	
	@Override
	public void onBackPressed() {
		// Logging out comes first because LoginActivity forwards a logged-in user to MainActivity
		// instead of showing its form.
		UserApi.logout(this);
		Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
