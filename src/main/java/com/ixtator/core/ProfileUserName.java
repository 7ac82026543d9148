/*
 * Collects a username and, on Save, checks that it is non-empty and that a network is available
 * before showing a progress dialog and asking UserTools whether the name is free. If it is
 * available, saveUserName stores it, marks the username step complete and moves on to
 * ProfileDisplayName, passing along the "noProfileLaunch" flag. If it is taken, the user gets a
 * toast and stays on this screen. Both outcomes dismiss the static dialog.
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
import com.ixtator.models.output.UserProfileModel;
import com.ixtator.util.Logger;
import com.ixtator.util.SharedState;

public class ProfileUserName extends SherlockActivity {
	EditText txtUsername;
	Button btnSubmitUser;
	Toast toast;
	final ProfileUserName me = this;
	String PASSPHRASE = "PASSPHRASE_PLACEHOLDER";

	/**
	 * Static; shown in onOptionsItemSelected and dismissed by whichever availability callback
	 * runs.
	 */
	static ProgressDialog dialog;
	static UserProfileModel upm;
	/**
	 * Set when the launching intent carries any non-null "noProfileLaunch" string, and passed on
	 * to ProfileDisplayName.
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
        actionBar.setTitle("Edit username");
		
		setContentView(R.layout.profileusername);
		FlurryAgent.onPageView();

		txtUsername = (EditText) this.findViewById(R.id.txtusername);

		if (getIntent().getExtras() != null)
			if (getIntent().getExtras().getString("noProfileLaunch") != null)
				noProfileLaunch = true;

	}

	// Checks whether the entered username is free and saves it if so
	public void checkUserName() {
		Logger.info("Checking user name...");
		// Empty input is kept out by the length check in onOptionsItemSelected before this method
		// is called.
		if (txtUsername.getText().toString() != "") {
			final String enteredValue = txtUsername.getText().toString();
			
			UserTools.checkUsernameAvailability(enteredValue, new UserTools.UserNameCheck() {

				@Override
				public void OnAvailable(boolean userNameAvailable) {
					dialog.dismiss();
					Logger.info("true!");
					me.runOnUiThread(new Runnable() {
						public void run() {
							Logger.info("User good");
						}
					});

					// Runs after the dialog is dismissed; the name checked is the one captured
					// when the check started.
					saveUserName(enteredValue);
				}

				@Override
				public void OnUnAvailable(boolean userNameAvailable) {
					dialog.dismiss();
					Logger.info("false!");

					me.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(me, "Username unavailable, please try another.", Toast.LENGTH_LONG).show();
							Logger.info("Username unavailable: ");
						}
					});

				}
			});
		}
	}

	public void saveUserName(String userName) {
		// Stores the name and the completion flag before leaving this screen.
		if (userName != "") {
			SharedState.setPref("sUserName", userName);
			SharedState.setBoolPref("sCompletedUsername", true);

			Intent intent = new Intent(me, ProfileDisplayName.class);

			if (noProfileLaunch)
				intent.putExtra("noProfileLaunch", "novaluerequired");

			startActivity(intent);
			// Finished, so Back from the display-name screen does not return here.
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.editprofile_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_save:
			Logger.info("Username value:" + txtUsername.getText().toString() + "<---");
			if (txtUsername.getText().length() > 0) {
				if (SharedState.isAnyNetworkOn() == true) {

					// The dialog must exist before checkUserName, because both availability
					// callbacks dismiss it.
					dialog = ProgressDialog.show(this, "", "Checking username...", true);
					dialog.show();

					checkUserName();

				} else {
					Logger.info("No connection");
					Toast.makeText(this, getString(R.string.noconn_retry), Toast.LENGTH_SHORT).show();
				}

			} else
				Toast.makeText(this, "Please provide a username in the box above.", Toast.LENGTH_SHORT).show();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	

}
