/*
 * Lets the user edit a display name and a bio, both pre-filled from stored preferences. Saving
 * requires a non-empty name, stores both values locally and then posts the profile through
 * UserTools as "create" or "update", depending on the "sHasProfile" flag. A static progress dialog
 * is shown before the post and dismissed by either callback. On success the callback shows a
 * toast, marks the profile completed after a create, opens Profile unless the screen was launched
 * with the "noProfileLaunch" extra, and finishes.
 */
package com.ixtator.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.ixtator.data.UserTools;
import com.ixtator.util.Logger;
import com.ixtator.util.SharedState;

public class ProfileDisplayName extends SherlockActivity {
	EditText dispname, userbio;
	Button btnSubmitDispname;
	Toast toast;
	final ProfileDisplayName me = this;

	/**
	 * Static, so the callbacks in doPostProfileCallback dismiss whatever dialog was last shown in
	 * onOptionsItemSelected.
	 */
	static ProgressDialog dialog;
	/**
	 * Set when the launching intent carries any non-null "noProfileLaunch" string; it stops the
	 * success path from opening Profile.
	 */
	boolean noProfileLaunch = false;

	@Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this,  getString(R.string.flurryapikey));
    }
	
	 @Override
	    public void onStop()
	    {
	        super.onStop();
	        FlurryAgent.onEndSession(this);
	    }
	 	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Edit profile");
		
		setContentView(R.layout.profiledisplayname);
		FlurryAgent.onPageView();

		dispname = (EditText) this.findViewById(R.id.txtdisplayname);

		userbio = (EditText) this.findViewById(R.id.userbio);

		// GET SAVED PROFILE VALUES
		String displayName = SharedState.getPref("sDisplayName");

		String userAbout = SharedState.getPref("sProfileAbout");

		if (displayName != null) {
			dispname.setText(displayName);
			// Places the cursor after the pre-filled name.
			dispname.setSelection(dispname.getText().length());
		}

		if (userAbout != null)
			userbio.setText(userAbout);

		if (getIntent().getExtras() != null)
			if (getIntent().getExtras().getString("noProfileLaunch") != null)
				noProfileLaunch = true;

	}

	// IMPORTANT! The callback parameter is a String "create" or "update" depending on whether the user is creating or updating his profile.
	public void doPostProfileCallback(final String postAction) {
		Logger.info("Post action (in DO POST): " + postAction);
		// UI work in the callbacks is posted with runOnUiThread, while the dialog is dismissed
		// directly.
		UserTools.submitUserProfile(postAction, new UserTools.PostCallback() {

			@Override
			public void OnComplete(String postOK) {

				Logger.info("Post action:" + postAction);
				dialog.dismiss();

				Logger.info("Profile updated");

				me.runOnUiThread(new Runnable() {
					public void run() {
						// Compared by reference. This matches only because postAction comes from
						// the literals in onOptionsItemSelected.
						if (postAction == "create") {
							Toast.makeText(me, "User profile created.", Toast.LENGTH_SHORT).show();
							SharedState.setBoolPref("sCompletedProfile", true);
						}

						if (postAction == "update")
							Toast.makeText(me, "User profile updated.", Toast.LENGTH_SHORT).show();

						// When launched with the flag, the screen just finishes back to its
						// caller.
						if (!noProfileLaunch) {
							Intent intent = new Intent(me, Profile.class);
							startActivity(intent);
						}

						finish();
					}
				});
			}

			@Override
			public void OnError(String error) {

				// On failure the screen stays open for another try; the name and bio were already
				// saved locally before the post.
				dialog.dismiss();
				Logger.info("Broken");

				me.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(me, "Profile not created, please try again later.", Toast.LENGTH_SHORT).show();
					}
				});

			}

		});
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	getSupportMenuInflater().inflate(R.menu.editprofile_menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		// "" means no action has been chosen yet; the check below relies on this literal.
		String postAction = "";
    	switch (item.getItemId())
        {
    		case android.R.id.home:
	    		Intent goHome = new Intent(ProfileDisplayName.this, Profile.class);
				startActivity(goHome); 
				return true;
				
	    	case R.id.menu_save:
	    		
	    		// An empty name stops the save: nothing is stored or sent, and the bio is stored
	    		// only together with a non-empty name.
	    		if (dispname.getText().length() > 0) {
					SharedState.setPref("sDisplayName", dispname.getText().toString());
					SharedState.setPref("sProfileAbout", userbio.getText().toString());
				} else {
					Toast.makeText(this, getString(R.string.empty_dispname), Toast.LENGTH_SHORT).show();
					return true;
				}

				// Check if user already has profile. If not - create!
				boolean hasProfile = SharedState.getBoolPref("sHasProfile");
				Logger.info("Has profile? " + hasProfile);

				if (hasProfile == false) {
					dialog = ProgressDialog.show(this, "", "Creating profile...", true);

					postAction = "create";
					Logger.info("Post action:" + postAction);

				}
				// The flag is a boolean, so exactly one of the two branches runs and sets
				// postAction.
				if (hasProfile == true) {
					dialog = ProgressDialog.show(this, "", "Updating profile...", true);

					postAction = "update";
					Logger.info("Post action:" + postAction);
				}
				
				// Reference comparison; postAction still holds the "" literal only if neither
				// branch ran.
				if (postAction != "") {
					if (SharedState.isAnyNetworkOn() == true) {
						dialog.show();

						doPostProfileCallback(postAction);

					} else {
						Logger.info("No connection");
						// Offline, the dialog is closed and nothing is posted, but the preferences
						// above are already written.
						dialog.dismiss();
						Toast.makeText(this, getString(R.string.noconn_retry), Toast.LENGTH_LONG).show();
					}
				}

				Logger.info("Post action is : " + postAction);
				return true;
	    	default:
	        	return super.onOptionsItemSelected(item);
	    }
    }
}
