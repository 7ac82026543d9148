/*
 * Shows a title and body received as extras, rendered from HTML, and offers three actions: back to
 * Profile, back to ArticleEdit with the displayed text, or posting the stored strings through
 * UserTools.PostArticle. Posting checks for a network and shows a progress dialog kept in the
 * dialog field. On success the screen finishes before opening Profile. onDestroy dismisses the
 * dialog if the screen closes while a post is running.
 */
package com.ixtator.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.ixtator.data.UserTools;
import com.ixtator.util.Logger;
import com.ixtator.util.SharedState;

public class ArticlePreview extends SherlockActivity {

    TextView txtTitle;
    TextView txtBody;
    Button submitButton;
    Button editButton;
    ProgressDialog dialog;
    private String articleTitle;
    private String articleBody;

    /**
     * Placeholder values; both branches of onCreate overwrite them, either with the extras or with
     * empty strings.
     */
    public ArticlePreview() {
        articleTitle = "articleTitle";
        articleBody = "articleBody";

    }
	
	  //Flurry Start & End
     @Override
	 public void onStart()
     {
     super.onStart();
     FlurryAgent.onStartSession(this, getString(R.string.flurryapikey));
     }

	 @Override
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
        Logger.info("---- Preview ----");
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Article Preview");

        setContentView(R.layout.preview);
		FlurryAgent.onPageView();

        // For the preview text
        txtTitle = (TextView) findViewById(R.id.arttitle);
        txtBody = (TextView) findViewById(R.id.artbody);


        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // These raw strings, not the rendered text, are what the send action posts.
            articleTitle = extras.getString("articleTitle");
            articleBody = extras.getString("articleBody");
            Logger.info("Title:  " + articleTitle);
            Logger.info("Body:  " + articleBody);

            txtTitle.setText(Html.fromHtml(articleTitle));
            txtBody.setText(Html.fromHtml(articleBody));
            
        } else {
            // Without extras the screen shows nothing and both stored strings become empty.
            articleTitle = "";
            articleBody = "";
            txtTitle.setText(Html.fromHtml(articleTitle));
            txtBody.setText(Html.fromHtml(articleBody));
            
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.articlepreview_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home: {
                //Go back to Profile page -  NOT to Back to Perview on Edit page.
                Intent intent = new Intent(this, Profile.class);
                startActivity(intent);
                break;
            }

            case R.id.menu_edit: {

                // Send information to the Edit page
                Intent intent = new Intent(this, ArticleEdit.class);
                // Sends the rendered text, so markup is dropped; for example "<b>Hi</b>" arrives
                // at ArticleEdit as "Hi", which is then parsed as HTML again.
                intent.putExtra("articleTitle", txtTitle.getText().toString());
                intent.putExtra("articleBody", txtBody.getText().toString());

                // This preview is not finished, so it stays beneath the new edit screen.
                startActivity(intent);
                break;
            }

            case R.id.menu_send: {

                // Only submit while a network connection is available
                if (SharedState.isAnyNetworkOn()) {
                    dialog = ProgressDialog.show(this, "", this.getString(R.string.dialog_submitart), true);
                    String articleTopic = "Posted via MyNews24 prototype for Android";
                    final ArticlePreview preview = this;
                    // Posts the stored strings exactly as received in the extras; the send action
                    // here tests only the network.
                    UserTools.PostArticle(articleTitle, articleBody, articleTopic, SharedState.getPref("sRapAuthToken"), new UserTools.UserToolsCallback<String>() {

                        public void OnComplete(String val) {
                            Logger.info("Article post: OK");
                            dialog.dismiss();
                            Toast.makeText(preview, getString(R.string.art_submitsuccess), Toast.LENGTH_SHORT).show();

                            // Go Back to Profile page.
                            finish();
                            // finish() was called just before, so this preview is removed from the
                            // back stack while Profile opens.
                            Intent intent = new Intent(preview, Profile.class);
                            startActivity(intent);
                        }

                        public void OnError(String val) {
                            dialog.dismiss();
                            // Failure shows a long toast and leaves the preview open for another
                            // attempt.
                            Toast.makeText(preview, getString(R.string.art_submitfail), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                // Device currently not connected to any network (3G/Wifi)
                    Toast.makeText(this, getString(R.string.noconn_retry_long), Toast.LENGTH_SHORT).show();
                    Logger.info("You are not currently connected to the Internet, cannot submit article.");
                }
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
