/*
 * Displays one article from intent extras in a scroll view, with the title and body rendered as
 * HTML and the date and author as plain text, and lets the user share its title and URL through
 * SocialTools. The scroll offset is written to the saved state in onSaveInstanceState and read
 * back into sViewX and sViewY in onRestoreInstanceState. onCreate also posts a scroll to those
 * fields so that it runs after the current pass of the main thread.
 */
package com.ixtator.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.ixtator.util.Logger;
import com.ixtator.util.SocialTools;

public class ArticleReview extends SherlockActivity {
    // Post stream Layout
    TextView txtTitle;
    TextView txtDate;
    TextView txtBody;
    TextView txtAuthor;
    ScrollView sView;
    /**
     * Kept only for the share action; taken from the extras.
     */
    String articleUrl;
    String articleTitle;
    /**
     * Scroll offset, 0 until onRestoreInstanceState fills it from the saved bundle.
     */
    int sViewX;
    int sViewY;
	
		 //Flurry Start & End
     public void onStart()
     {
     super.onStart();
     FlurryAgent.onStartSession(this, getString(R.string.flurryapikey));
     }

     public void onStop()
     {
     super.onStop();
     FlurryAgent.onEndSession(this);
     }

    public void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Articles");

        setContentView(R.layout.articlereview);
		FlurryAgent.onPageView();
		
        txtTitle = (TextView) findViewById(R.id.arttitle);
        txtDate = (TextView) findViewById(R.id.artdate);
        txtBody = (TextView) findViewById(R.id.artbody);
        sView = (ScrollView) findViewById(R.id.bodyscroll);
        txtAuthor = (TextView) findViewById(R.id.author);

        Bundle extras = this.getIntent().getExtras();
        // An empty bundle is treated like no bundle: the three text fields are cleared, the author
        // is left unchanged, and articleUrl and articleTitle stay null.
        if (extras != null && !extras.isEmpty()) {
            Logger.info("ArticleReview - extras not empty");
            txtTitle.setText(Html.fromHtml(extras.getString("articleTitle")));
            txtDate.setText(extras.getString("articleDate"));
            txtBody.setText(Html.fromHtml(extras.getString("articleBody")));
            articleUrl = extras.getString("articleUrl");
            articleTitle = extras.getString("articleTitle");
            txtAuthor.setText(extras.getString("articleAuthor"));
        } else {
            Logger.info("ArticleReview - empty extras");
            txtTitle.setText("");
            txtDate.setText("");
            txtBody.setText("");
        }

        // The posted runnable reads sViewX and sViewY when it runs, not when it is posted.
        sView.post(new Runnable() {
            public void run() {
                sView.scrollTo(sViewX, sViewY);
            }
        });

    }

    public void onSaveInstanceState(Bundle outState) {

        // Saved under the keys that onRestoreInstanceState reads back.
        outState.putInt("sViewX", sView.getScrollX());
        outState.putInt("sViewY", sView.getScrollY());

        super.onSaveInstanceState(outState);
    }


    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        sViewX = savedInstanceState.getInt("sViewX");
        sViewY = savedInstanceState.getInt("sViewY");
        // Scrolls at once as well, with the values just restored.
        sView.scrollTo(sViewX, sViewY);
		FlurryAgent.onPageView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.article_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: {
                Intent intent = new Intent(this, Profile.class);
                startActivity(intent);
                break;
            }

            case R.id.menu_share: {
                Logger.info("Title:" + articleTitle + " Url: " + articleUrl);
                // Shares the stored title string, which may still contain HTML markup, not the
                // rendered text.
                SocialTools.shareItem(ArticleReview.this, articleTitle, articleUrl);
                break;
            }
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }
}
