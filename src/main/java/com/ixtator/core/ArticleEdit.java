/*
 * Lets the user type an article title and body, then either opens a preview screen with both
 * strings or posts them to the backend through UserTools.PostArticle. Both menu actions first
 * require that neither field is empty, and show one toast per empty field otherwise. Posting also
 * requires a network and reads the stored auth token from SharedState. A progress dialog held in
 * the dialog field stays up until the post callback dismisses it, and onDestroy dismisses it too
 * if the screen closes first. Extras passed back from the preview screen prefill the fields,
 * parsed as HTML.
 */
package com.ixtator.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

public class ArticleEdit extends SherlockActivity {

    // Make the text editable
    EditText artTitle;
    EditText artBody; // The article copy will appear as an HTML format
    /**
     * Copies of the text, filled from the launching intent in onCreate and from the fields in
     * onSaveInstanceState; the menu actions read the EditTexts directly instead of these.
     */
    String articleTitle;
    String articleBody;
    Button submitButton;
    Button previewButton;
    /**
     * Set only when a post starts and shared by the post callback and onDestroy, both of which
     * dismiss it.
     */
    ProgressDialog dialog;

	
	  //Flurry Start & End
     public void onStart()
     {
     super.onStart();
     // The session opened on each start is closed in onStop, so the two calls stay paired with the
     // time the screen is visible.
     FlurryAgent.onStartSession(this, getString(R.string.flurryapikey));
     }

     public void onStop()
     {
     super.onStop();
     FlurryAgent.onEndSession(this);
     }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A post still running must not leave its dialog on a closed screen. The callback's
        // dismiss then does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("---- Edit ----");
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Article Details");

        setContentView(R.layout.edit);
		FlurryAgent.onPageView();

        // For the preview entry
        artTitle = (EditText) findViewById(R.id.editTitle);
        artBody = (EditText) findViewById(R.id.editArticleBody);

        // Restores the saved view state early; when intent extras exist they are applied
        // afterwards and replace the field text.
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
        }

        // For edit once on Preview screen
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Both strings are parsed as HTML below, so markup in them is rendered as styled text
            // rather than shown as tags.
            articleTitle = extras.getString("articleTitle");
            articleBody = extras.getString("articleBody");

            // Populate with the existing strings
            artTitle.setText(Html.fromHtml(articleTitle));
            artBody.setText(Html.fromHtml(articleBody));
        }

    }

    /**
     * Stores the current field text under "title" and "desc" before the superclass saves the view
     * state.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save any variables to a bundle
        articleTitle = artTitle.getText().toString();
        articleBody = artBody.getText().toString();
        savedInstanceState.putString("title", articleTitle);
        savedInstanceState.putString("desc", articleBody);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.articlepost_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Go to profile home page
            case android.R.id.home: {
                // Up navigation starts a new Profile screen and does not finish this one.
                Intent intent = new Intent(this, Profile.class);
                startActivity(intent);
                break;
            }

            case R.id.menu_preview: {

                // Only equality with the empty string is tested, so whitespace-only text passes.
                // For example, title "A" with body "" goes to the else branch and shows only the
                // empty-body toast.
                if (artTitle.getText().toString().equals("") == false && artBody.getText().toString().equals("") == false)
                {
                    Intent intent = new Intent(this, ArticlePreview.class);
                    intent.putExtra("articleTitle", artTitle.getText().toString());
                    intent.putExtra("articleBody", artBody.getText().toString());
                    Logger.info("Pre-post title: " + artTitle.getText());
                    startActivity(intent);
                }
                else {
                	
                	// The two checks are independent, so with both fields empty two toasts are
                	// shown, title first.
                	if (artTitle.getText().toString().equals("") == true) {
                        //show error -- "Empty title"
	                    Logger.info("NO article title");
	                    Toast.makeText(this, getString(R.string.empty_head), Toast.LENGTH_SHORT).show();
                	}
                	

                    if (artBody.getText().toString().equals("") == true) {
                        //show Error -- "Empty body"
	                    Logger.info("NO article body");
	                    Toast.makeText(this, getString(R.string.empty_desc), Toast.LENGTH_SHORT).show();
                	}
                }
                break;
            }

            case R.id.menu_send: {
                // Send contents

                if(SharedState.isAnyNetworkOn()){
                    // The network is checked before the field content, so while offline only the
                    // no-connection toast appears, whatever the fields hold.
                    if (artTitle.getText().toString().equals("") == false && artBody.getText().toString().equals("") == false)
                    {
                        // The dialog is indeterminate; keeping the reference in the field lets the
                        // callback and onDestroy dismiss it.
                        dialog = ProgressDialog.show(this, "", this.getString(R.string.dialog_submitart), true);
                        // Fixed topic string sent with every post from this screen.
                        String articleTopic = "Posted via MyNews24 prototype for Android";
                        // Captured so the anonymous callback can use this activity as the Context
                        // for its toasts and intents.
                        final ArticleEdit edit = this;
                        // The token comes from the preference that Auth stores after login; the
                        // outcome is reported through OnComplete or OnError below.
                        UserTools.PostArticle(artTitle.getText().toString(), artBody.getText().toString(), articleTopic, SharedState.getPref("sRapAuthToken"), new UserTools.UserToolsCallback<String>() {
                        	//Determine outcome of posting article
	                        public void OnComplete(String val) {
	                            Logger.info("Article post: OK");
	                            dialog.dismiss(); 
	                            Toast.makeText(edit, getString(R.string.art_submitsuccess), Toast.LENGTH_SHORT).show();
	                            
	                            //Go Back to Profile page.
	                            Intent intent = new Intent(edit, Profile.class);
	                            // This screen is not finished, so it stays on the back stack under
	                            // the new Profile screen.
	                            startActivity(intent);
	                        }
	
	                        //If unsuccessful.
	                        public void OnError(String val) {
	                        	// The fields keep their text after a failure, so the user can send
	                        	// again.
	                        	dialog.dismiss();
	                            Toast.makeText(edit, getString(R.string.art_submitfail), Toast.LENGTH_SHORT).show();
	                        }
	                    });  
                
                	} else {
                    	
                    	if (artTitle.getText().toString().equals("") == true) {
                            //show error -- "Empty title"
    	                    Logger.info("NO article title");
    	                    Toast.makeText(this, getString(R.string.empty_head), Toast.LENGTH_SHORT).show();
                    	}
                    	
    
                        if (artBody.getText().toString().equals("") == true) {
                            //show Error -- "Empty body"
    	                    Logger.info("NO article body");
    	                    Toast.makeText(this, getString(R.string.empty_desc), Toast.LENGTH_SHORT).show();
                    	}
                	}

            	} else {
            		// Device currently not connected to any network (3G/Wifi)
                    Toast.makeText(this, getString(R.string.noconn_retry_long), Toast.LENGTH_SHORT).show();
                    Logger.info("You are not currently connected to the Internet, cannot submit article.");
            	}
            break;
            }
            default:
                // Unhandled items go to the superclass and its result is returned; each handled
                // case breaks out and returns true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
