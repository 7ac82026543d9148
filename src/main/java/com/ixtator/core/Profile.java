/*
 * Hosts two content fragments that the user switches between through a list-navigation spinner in
 * the action bar. onNavigationItemSelected replaces the content with the matching fragment and
 * stores the position in the "sCurrentProfileTab" preference. onCreate reselects that stored
 * position, and the instance-state methods save and restore the position across recreation. The
 * options menu opens the article, photo and profile-edit screens, refreshes the visible fragment
 * through its static instance, or logs out and moves to Auth.
 */
package com.ixtator.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.ixtator.fragments.AllContent;
import com.ixtator.fragments.MyContent;
import com.ixtator.models.output.ArticleListModel;
import com.ixtator.models.output.PhotoListModel;
import com.ixtator.util.Logger;
import com.ixtator.util.SharedState;

import java.net.URL;
import java.util.ArrayList;

public class Profile extends SherlockFragmentActivity implements ActionBar.OnNavigationListener {
	/**
	 * Dialog id matched in onCreateDialog.
	 */
	static final int LOGOUT_DIALOG = 0;
	TextView username, userarticlecount, userphotocount, noarticlemsg, nophotomsg;
	ProgressBar fbpicprogress;
	Bitmap bmp;

	final Profile me = this;

	ProgressDialog dialog;

	String userToken;

	ArrayList<ArticleListModel> articles = null;
	ArrayList<PhotoListModel> photos = null;

	URL imgUrl = null;

	ActionBar actionBar;
	
	// CREATE FRAGMENT OBJECTS
	Fragment myContent = new MyContent();
    /**
     * Both fragments are built once per activity, and the same instances are swapped in whenever
     * their tab is chosen.
     */
    Fragment allContent = new AllContent();
    
    
    
	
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
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);

		actionBar = getSupportActionBar();
		        
		// List mode makes the spinner call onNavigationItemSelected on this activity.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

        // The bundle index applied here is overwritten by the stored preference below.
        // onRestoreInstanceState then runs after onCreate and applies the bundle index again, so
        // after recreation the bundle value wins.
        if (savedInstanceState != null) {
            // Restore the selected navigation item
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt("currentFragment"));
            Logger.info("Saved index:" +savedInstanceState.getInt("currentFragment")); 
        }
                 
        // Positions in this array line up with MY_FRAGMENT (0) and ALL_FRAGMENT (1).
        ArrayAdapter<CharSequence> navlist = ArrayAdapter.createFromResource(this, R.array.action_list,
				R.layout.sherlock_spinner_item);
		navlist.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
	
		 getSupportActionBar().setListNavigationCallbacks(navlist, this);	
		
        actionBar.setListNavigationCallbacks(navlist, this);

        setContentView(R.layout.profile);
        
        // Reselects the tab last stored by onNavigationItemSelected.
        actionBar.setSelectedNavigationItem(SharedState.getIntPref("sCurrentProfileTab"));

        FlurryAgent.onPageView();	
        Logger.info("---- Profile ----");
        Logger.info("Selected index: " +actionBar.getSelectedNavigationIndex());
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Store current fragment position
	    savedInstanceState.putInt("currentFragment", actionBar.getSelectedNavigationIndex());
	    Logger.info("Selected index (inside): " +actionBar.getSelectedNavigationIndex());
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
             
        // Runs after onCreate, so after recreation the saved position replaces the one from the
        // preference.
        actionBar.setSelectedNavigationItem(savedInstanceState.getInt("currentFragment"));
        Logger.info("Restored index: " +savedInstanceState.getInt("currentFragment"));
    }
	 
	/**
	 * Spinner positions used both for swapping fragments and for choosing which fragment to
	 * refresh.
	 */
	private static final int MY_FRAGMENT = 0;
	private static final int ALL_FRAGMENT = 1;
	 
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.mynews24_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_submitarticle:
			Intent intent = new Intent(this, ArticleEdit.class);
			startActivity(intent);
			return true;

		case R.id.menu_submitphoto:
			Intent takePic = new Intent(Profile.this, TakePic.class);
			startActivity(takePic);
			return true;

		case R.id.menu_refresh:

			// Refresh reloads the fragment for the current tab through its static instance.
			if (getSupportActionBar().getSelectedNavigationIndex() == MY_FRAGMENT) {
				MyContent.getInstance().displayUserDetails();
				MyContent.getInstance().loadUserArticles();
				MyContent.getInstance().loadUserPhotos();
			}
			// At most one of the two index checks matches; any other index refreshes nothing.
			if (getSupportActionBar().getSelectedNavigationIndex() == ALL_FRAGMENT) {
				AllContent.getInstance().displayUserDetails();
				AllContent.getInstance().loadAllArticles();
				AllContent.getInstance().loadAllPhotos();
			}

			return true;

		case R.id.menu_editprofile:

			Intent editAccount = new Intent(this, ProfileDisplayName.class);
			startActivity(editAccount);
			return true;

		case R.id.menu_exit:
			Logger.info("Facebook logout: OK");
			// Logout clears the Facebook token, resets its expiry to 0 and removes the stored auth
			// token before opening Auth in place of this screen.
			dialog = ProgressDialog.show(Profile.this, "", "Logging out. Please wait...", true);
			
			// After the session logout, the token and expiry on the shared Facebook object are
			// also reset directly.
			SharedState.facebookLogout();
			
			SharedState.getFacebook().setAccessToken(null);
            SharedState.getFacebook().setAccessExpires(0);
            SharedState.setPref("sRapAuthToken", null);
            
			Intent goBackHome = new Intent(Profile.this, Auth.class);
			startActivity(goBackHome);
			// Finished, so Back from Auth does not return to a signed-out profile.
			dialog.dismiss();
			finish();
			
			
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Pair of callbacks that receives either a bitmap on success or an error message.
	 */
	public interface ProfileToolsCallback {

		public void OnComplete(Bitmap image);

		public void OnError(String error);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        // Both branches leave this null, so every id returns null and no managed dialog is ever
        // created.
        Dialog dialog = null;
        switch(id) 
        {
        case LOGOUT_DIALOG:
            break;
        default:
            dialog = null;
        }
        return dialog;
     }

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		
		
		 // One transaction per selection; it is committed after the preference is written.
		 final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    
	        switch (itemPosition) {
	        case MY_FRAGMENT:
	        	
	        	 // The fragment goes into the window's root content container.
	        	 ft.replace(android.R.id.content, myContent);
	           
	            break;
	        case ALL_FRAGMENT:
	        	
	            ft.replace(android.R.id.content, allContent);
	            break;
	        }
	        
	        // Saved even for a position outside the two cases, in which case the transaction
	        // commits with no change.
	        SharedState.setIntPref("sCurrentProfileTab", itemPosition);
	        ft.commit();
	         
	        return true;
	}
	 
	
}
