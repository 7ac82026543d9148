/*
 * Shows the signed-in user's picture, name and counts above that user's own articles and photos,
 * fetched through UserTools. It follows the same steps as the all-content screen: bind the
 * widgets, fill the counts from preferences, then load details, photos and articles only when a
 * network is on. Each fetch callback stores its list in a field that the matching click listener
 * indexes into. On a fetch error, a message and a button are shown. The fragment listens to both
 * buttons itself; one opens the article editor and the other the picture-taking screen.
 */
package com.ixtator.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixtator.core.ArticleEdit;
import com.ixtator.core.ArticleReview;
import com.ixtator.core.PhotoReview;
import com.ixtator.core.R;
import com.ixtator.core.TakePic;
import com.ixtator.data.UserTools;
import com.ixtator.models.output.ArticleListModel;
import com.ixtator.models.output.PhotoListModel;
import com.ixtator.util.ArticleItemAdapter;
import com.ixtator.util.DrawableCacheManager;
import com.ixtator.util.Logger;
import com.ixtator.util.PhotoItemAdapter;
import com.ixtator.util.SharedState;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MyContent extends SherlockFragment implements View.OnClickListener {

	/**
	 * Set in onCreateView and by getInstance; the loaders read the host activity through it.
	 */
	private static MyContent instance;
	protected View view;

	Bitmap bmp;
	ProgressDialog dialog;

	URL imgUrl = null;

	ImageView userpicture;
	TextView username;
	TextView noarticlemsg;
	TextView nophotomsg;
	GridView photoGrid;
	ListView articleList;
	TextView userarticlecount;
	TextView userphotocount;
	String userToken;
	ProgressBar fbpicprogress;
	ProgressBar img_prog;
	ProgressBar art_prog;

	Button btn_noarticles;
	Button btn_noimg;

	/**
	 * Null until the fetch callbacks store their lists; the click listeners index into them.
	 */
	ArrayList<ArticleListModel> articles = null;
	ArrayList<PhotoListModel> photos = null;

	public interface ProfileToolsCallback {
		public void OnComplete(Bitmap bitmap);

		public void OnError(String error);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Must come before instance.getActivity() below and in the loaders.
		instance = this;
		view = inflater.inflate(R.layout.mycontent, container, false);

		username = (TextView) view.findViewById(R.id.userfullname);
		fbpicprogress = (ProgressBar) view.findViewById(R.id.fbpic_prog);
		userpicture = (ImageView) view.findViewById(R.id.userpicture);
		// Hidden until displayUserDetails reveals it.
		userpicture.setVisibility(View.GONE);
		userarticlecount = (TextView) view.findViewById(R.id.usrarticles);
		userphotocount = (TextView) view.findViewById(R.id.usrphotos);
		noarticlemsg = (TextView) view.findViewById(R.id.noarticlemsg);
		nophotomsg = (TextView) view.findViewById(R.id.nophotomsg);
		img_prog = (ProgressBar) view.findViewById(R.id.imgprog);
		btn_noimg = (Button) view.findViewById(R.id.nophotobtn);
		btn_noarticles = (Button) view.findViewById(R.id.noarticlebtn);

		photoGrid = (GridView) view.findViewById(R.id.photoGridView);
		articleList = (ListView) view.findViewById(R.id.userarticles);

		// Counts from preferences show at once; a non-empty fetch sets them again from the same
		// keys.
		userphotocount.setText(SharedState.getPref("sPhotoCount"));
		userarticlecount.setText(SharedState.getPref("sArticleCount"));

		// Both buttons route to onClick, which tells them apart by identity.
		btn_noarticles.setOnClickListener(this);
		btn_noimg.setOnClickListener(this);

		final Activity activity = instance.getActivity();
		
		// Manage content display depending on network availability
		if (SharedState.isAnyNetworkOn()) {
			displayUserDetails();
			loadUserPhotos();
			loadUserArticles();
		} else {
			Toast.makeText(activity, getString(R.string.noconn_retry_long), Toast.LENGTH_SHORT).show();
		}

		return view;
	}

	public void displayUserDetails() {
		Logger.info("-- displayUserDetals --");
		if (SharedState.getPref("sId") != null) {

			// Try to get fb profile picture
			try {
				// Building the URL and starting the download share one try block, so the download
				// starts only when the URL parses. For an sId of 42 the path ends in
				// /42/picture?type=large.
				imgUrl = new URL("http://graph.facebook.com/" + SharedState.getPref("sId") + "/picture?type=large");
				// Download picture and set it to profile picture imageview
				DrawableCacheManager.getInstance().loadDrawable(imgUrl.toString(), userpicture, fbpicprogress);
			} catch (MalformedURLException e) {
				Logger.info("Couldn't download user's picture:" + e);
				e.printStackTrace();
			}
		} else {
			Logger.info("No Facebook ID saved for this user");
		}
		
		// Shown even when no picture download was started.
		userpicture.setVisibility(View.VISIBLE);
		// User's full name - try displayName and || name
		if (SharedState.getPref("sDisplayName") != null) {
			username.setText(SharedState.getPref("sDisplayName"));
		} else {
			username.setText(SharedState.getPref("sName"));
		}
	}

	public void loadUserArticles() {
		// Same id as the articleList field, kept in a final local for the callbacks.
		final ListView userArticleList = (ListView) view.findViewById(R.id.userarticles);
		Logger.info("UserTools - getting article data...");
		final Activity activity = instance.getActivity();
		UserTools.getUserArticles(new UserTools.UserToolsCallback<List<ArticleListModel>>() {
			@Override
			public void OnComplete(List<ArticleListModel> articleList) {
				Logger.info("UserTools - getting article data... Done.");
				// Stored for the click listener, which indexes by the same positions the adapter
				// shows.
				articles = (ArrayList<ArticleListModel>) articleList;
				// An empty list changes nothing on screen and shows neither the message nor the
				// button.
				if (articles.size() > 0) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							userarticlecount.setText(SharedState.getPref("sArticleCount"));
							// Only the count and the adapter change here; no visibility is set.
							userArticleList.setAdapter(new ArticleItemAdapter(activity, R.layout.articlelistitem, articles));
						}
					});
				}
				Logger.info("success " + articles.size());
			}

			@Override
			public void OnError(String arg) {
				Logger.info("Usertools.getUserArticles.OnError called");
				// On failure the message and the button that opens the article editor appear, and
				// the list is hidden.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						noarticlemsg.setVisibility(View.VISIBLE);
						btn_noarticles.setVisibility(View.VISIBLE);
						userArticleList.setVisibility(View.GONE);
					}
				});
			}
		});

		userArticleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only title, body and date are passed as extras.
				Intent intent = new Intent(activity, ArticleReview.class);
				intent.putExtra("articleTitle", articles.get(position).getArticleTitle());
				intent.putExtra("articleBody", articles.get(position).getArticleBody());
				intent.putExtra("articleDate", articles.get(position).getPubDate());

				Logger.info("Clicked title: " + articles.get(position).getArticleTitle());
				Logger.info("Clicked body: " + articles.get(position).getArticleBody());
				startActivity(intent);
			}
		});
	}

	public void loadUserPhotos() {
		// Shadows the photoGrid field with a fresh lookup of the same id.
		final GridView photoGrid = (GridView) view.findViewById(R.id.photoGridView);
		Logger.info("UserTools - getting photo data...");
		final Activity activity = instance.getActivity();
		UserTools.getUserPhotos(new UserTools.UserToolsCallback<List<PhotoListModel>>() {
			@Override
			public void OnComplete(List<PhotoListModel> photoList) {
				Logger.info("UserTools - getting photo data... Done.");
				photos = (ArrayList<PhotoListModel>) photoList;
				// The grid is revealed and its progress bar hidden only for a non-empty result; an
				// empty one leaves the progress bar up.
				if (photos.size() > 0) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							userphotocount.setText(SharedState.getPref("sPhotoCount"));
							photoGrid.setAdapter(new PhotoItemAdapter(activity, R.layout.photolistitem, photos));
							photoGrid.setVisibility(View.VISIBLE);
							img_prog.setVisibility(View.GONE);
							Logger.info("OnComplete. complete.");
						}
					});
				} 
				Logger.info("photo success " + photos.size());
			}

			@Override
			public void OnError(String arg) {
				Logger.info("Profile - Usertools.getUserPhotos.OnError called");
				// On failure the message and the button that opens the picture screen appear, and
				// the grid and its progress bar are hidden.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						nophotomsg.setVisibility(View.VISIBLE);
						btn_noimg.setVisibility(View.VISIBLE);
						photoGrid.setVisibility(View.GONE);
						img_prog.setVisibility(View.GONE);
					}
				});
			}
		});

		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Passes title, description, date and full URL as extras; the thumbnail URL is
				// only logged.
				Intent intent = new Intent(activity, PhotoReview.class);
				intent.putExtra("photoTitle", photos.get(position).getPhotoTitle());
				intent.putExtra("photoBody", photos.get(position).getPhotoDescription());
				intent.putExtra("photoDate", photos.get(position).getTakenDate());
				intent.putExtra("photoUrl", photos.get(position).getPhotoUrl());

				Logger.info("Title: " + photos.get(position).getPhotoTitle());
				Logger.info("Body: " + photos.get(position).getPhotoDescription());
				Logger.info("Thumb: " + photos.get(position).getThumbUrl());

				startActivity(intent);

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only logs when the fragment is not attached to an activity.
		Activity activity = getActivity();
		if (activity == null)
			Logger.info("Activity = null");

	}

	/**
	 * Returns the last fragment whose view was created, or a fresh one that has no view yet.
	 */
	public static MyContent getInstance() {
		if (instance == null) {
			instance = new MyContent();
		}
		return instance;
	}

	@Override
	public void onClick(View v) {
		
		// Checks are by identity, so each button starts only its own screen.
		if(v == btn_noarticles){
			Intent i = new Intent(getActivity(), ArticleEdit.class);
			startActivity(i);
		}
		if(v == btn_noimg){
			Intent i = new Intent(getActivity(), TakePic.class);
			startActivity(i);
		}		
	}

}
