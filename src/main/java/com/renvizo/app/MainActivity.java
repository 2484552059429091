/*
 * The main screen: a navigation drawer beside a content area whose fragment the nav_* handlers
 * replace. These handlers take a View, as click handlers do. Every onResume asks
 * AccountStatusChecker for the account's status. The reply either keeps the user here, showing the
 * training fragment once, filling the drawer's profile header and toggling the virtual coaching
 * button, or logs them out and sends them elsewhere. m_fragmentVisible stops a first status reply
 * from replacing a fragment that was restored.
 */
package com.renvizo.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvizo.app.common.UserApi;
import com.renvizo.app.profile.ProfileFragment;
import com.renvizo.app.profile.UserProfile;
import com.renvizo.app.training.MainFragment;
import com.renvizo.app.virtualcoach.VCFragment;
import com.renvizo.ui.LazyImageView;

/**
 * Main activity containing navigation drawer and content area.
 * 
 */
public class MainActivity extends ActionBarActivity implements AccountStatusChecker.AccountStatusListener,
		UserProfile.ProfileListener {
	protected DrawerLayout m_drawerMain;
	protected ActionBarDrawerToggle m_drawerToggle;
	/**
	 * True after recreation from saved state, when the fragment manager restores the previous
	 * content fragment itself.
	 */
	protected boolean m_fragmentVisible;
	
	protected LazyImageView m_menuProfileImage;
	protected TextView m_menuProfileName;
	
	protected Button m_menu_vc;

	protected AccountStatusChecker m_statusChecker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getSupportActionBar().setLogo(R.drawable.actionbar_logo);
		
		m_drawerMain = (DrawerLayout) findViewById(R.id.drawerMain);
		m_menuProfileImage = (LazyImageView) findViewById(R.id.profile_picture);
		m_menuProfileName = (TextView) findViewById(R.id.profile_name);
		m_menu_vc = (Button) findViewById(R.id.main_menu_virtualcoaching);
		
		setupNavigationDrawer();
		
		m_fragmentVisible = savedInstanceState != null;
		m_statusChecker = new AccountStatusChecker(this, this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Matches the drawer indicator to the drawer's restored open or closed state.
		m_drawerToggle.syncState();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so a status change made while the user was away is acted on when
		// they return.
		checkAccountStatus();
		super.onResume();
	}
	
	/**
	 * Replaces whatever fragment is in the content area and closes the drawer, so picking a
	 * navigation entry also hides the menu.
	 */
	public void setActiveFragment(Fragment frag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.drawerContent, frag);
		fragmentTransaction.commit();
		
		m_drawerMain.closeDrawers();
	}
	
	public void nav_training(View v) {
		MainFragment frag = new MainFragment();
		setActiveFragment(frag);
	}
	
	public void nav_nutrition(View v) {
		ComingSoonFragment frag = new ComingSoonFragment();
		setActiveFragment(frag);
	}
	
	public void nav_forum(View v) {
		ComingSoonFragment frag = new ComingSoonFragment();
		setActiveFragment(frag);
	}
	
	public void nav_virtualcoaching(View v) {
		VCFragment frag = new VCFragment();
		setActiveFragment(frag);
	}
	
	public void nav_messaging(View v) {
		com.renvizo.app.messaging.MainFragment frag = new com.renvizo.app.messaging.MainFragment();
		setActiveFragment(frag);
	}
	
	public void nav_profile(View v) {
		ProfileFragment frag = new ProfileFragment();
		setActiveFragment(frag);
		// The flag is set after commit only schedules the transaction, before the fragment's own
		// lifecycle callbacks run.
		frag.setRegisterMode(false);
	}
	
	/**
	 * Logs out first so LoginActivity, which skips to this screen for a logged-in user, shows its
	 * form. finish then removes this screen.
	 */
	public void nav_logout(View v) {
		UserApi.logout(this);
		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	public void setupNavigationDrawer() {
		// The same string resource serves as the description for both opening and closing the
		// drawer.
		m_drawerToggle = new ActionBarDrawerToggle(this,
				m_drawerMain,	R.drawable.ic_drawer,
				R.string.AppName, R.string.AppName);
		m_drawerMain.setDrawerListener(m_drawerToggle);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	public void checkAccountStatus() {
		m_statusChecker.checkStatus();
	}
	
	public void loadMenuProfile() {
		new UserProfile(this, this).load();
	}

	/**
	 * Registration is shown without logging out. The final else runs only when accessible and
	 * expired are both false, so handleDefault can only end in its error, paused or inaccessible
	 * dialog there.
	 */
	@Override
	public void onAccountStatusUpdate(AccountStatusChecker.AccountStatus status) {
		if (status.accessible && status.pending) {
			m_statusChecker.showRegistrationForm();
		} else if (status.accessible) {
			if (!m_fragmentVisible) {
				nav_training(null);
				m_fragmentVisible = true;
			}
			
			loadMenuProfile();
			
			// Reapplied on each status reply, so the button follows the account's current coaching
			// setting.
			m_menu_vc.setVisibility(status.virtualcoachingEnabled ? View.VISIBLE : View.GONE);
		} else if (status.expired) {
			m_statusChecker.openPayments();
			UserApi.logout(this);
			finish();
		} else {
			UserApi.logout(this);
			m_statusChecker.handleDefault(status);
		}
	}

	@Override
	public void onAccountStatusError(Exception e) {
		UserApi.logout(this);
		// Qualified creation because ErrorDialog is an inner class. Its OK button leads to the
		// login screen, matching the logout just done.
		m_statusChecker.new ErrorDialog(AccountStatusChecker.STATUS_MESSAGE_ERROR);
	}

	@Override
	public void onProfileLoaded(UserProfile profile) {
		// Fills the drawer header after loadMenuProfile, which runs on each accessible status
		// reply.
		m_menuProfileImage.setImageUrl(profile.getCurrentPictureThumb());
		m_menuProfileName.setText(profile.firstname + " " + profile.lastname);
	}
	@Override
	public void onProfileSaved(UserProfile profile, boolean passwordChanged) {}
	@Override
	public void onProfileError(UserProfile profile, UserProfile.ProfileError e) {}
	@Override
	public void onProfileError(UserProfile profile, Exception e) {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the action bar keeps only the drawer toggle.
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		m_drawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button tap to open or close the drawer.
		if (m_drawerToggle.onOptionsItemSelected(item)) return true;
		
		return super.onOptionsItemSelected(item);
	}
}
