/*
 * Shows the signed-in user's picture, name and content counts above a list of all articles and a
 * grid of all photos, both fetched through UserTools. onCreateView binds the widgets, hides the
 * picture, grid and list, and fills the counts from stored preferences. Only when some network is
 * on does it call displayUserDetails, loadAllPhotos and loadAllArticles, in that order. Each
 * loader passes a callback that stores the result in the articles or photos field and reveals its
 * view on the UI thread. Each loader also registers a click listener that reads the same field by
 * position to open a review screen.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixtator.core.ArticleReview;
import com.ixtator.core.PhotoReview;
import com.ixtator.core.R;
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

public class AllContent extends SherlockFragment {

	/**
	 * Shared across instances: set in onCreateView and lazily by getInstance. The loaders read the
	 * host activity through it, so it must already point at this fragment when they run.
	 */
	private static AllContent instance;
	protected View view;
	Bitmap bmp;
	ProgressDialog dialog;
	/**
	 * Kept as a field, so a URL built on an earlier call survives a later call that finds no sId.
	 */
	URL imgUrl = null;
	ImageView userpicture;
	TextView username;
	TextView noarticlemsg;
	TextView nophotomsg;
	GridView photoGridAll;
	ListView articlelistAll;
	TextView userarticlecount;
	TextView userphotocount;
	String userToken;
	ProgressBar fbpicprogress;
	ProgressBar imgprog;
    ProgressBar imgprogall;
    ProgressBar articleprog;
	ProgressBar articleprogall;
	
	/**
	 * Both stay null until the matching OnComplete stores the fetched list; the click listeners
	 * index into them.
	 */
	ArrayList<ArticleListModel> articles = null;
    ArrayList<PhotoListModel> photos = null;

	/**
	 * Callback shape for a bitmap result or an error message.
	 */
	public interface ProfileToolsCallback {
		public void OnComplete(Bitmap bitmap);
		public void OnError(String error);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Must come before instance.getActivity() below and the calls in the loaders, which all go
		// through this field.
		instance = this;
		view = inflater.inflate(R.layout.allcontent, container, false);
		
		username = (TextView)view.findViewById(R.id.userfullname);
		fbpicprogress = (ProgressBar)view.findViewById(R.id.fbpic_prog);
		userpicture = (ImageView)view.findViewById(R.id.userpicture);
		articlelistAll = (ListView)view.findViewById(R.id.articlelist);
		photoGridAll = (GridView)view.findViewById(R.id.allPhotoGrid);
		userarticlecount = (TextView)view.findViewById(R.id.usrarticles);
		userphotocount = (TextView)view.findViewById(R.id.usrphotos);
		noarticlemsg = (TextView)view.findViewById(R.id.noarticlemsg);
		nophotomsg = (TextView)view.findViewById(R.id.nophotomsg);
		imgprogall = (ProgressBar)view.findViewById(R.id.imgprogall);
		articleprogall = (ProgressBar)view.findViewById(R.id.articleprogall);
		
		// Kept hidden until something arrives: displayUserDetails reveals the picture, and a
		// non-empty fetch reveals the grid or list.
		userpicture.setVisibility(View.GONE);
		photoGridAll.setVisibility(View.GONE);
		articlelistAll.setVisibility(View.GONE);
		
		// Counts from preferences show at once; a non-empty fetch reads the same preferences
		// again.
		userphotocount.setText(SharedState.getPref("sPhotoCount"));
		userarticlecount.setText(SharedState.getPref("sArticleCount"));
		
		final Activity activity = instance.getActivity();
		
		// With no network the loaders never run, so the progress bars stay up and the content
		// views stay hidden.
		if (SharedState.isAnyNetworkOn()) {
			displayUserDetails();
    		loadAllPhotos();
    		loadAllArticles();
    	} else {
    		Toast.makeText(activity, getString(R.string.noconn_retry_long), Toast.LENGTH_SHORT).show();
    	}
		
		return view;
	}
	
	/**
	 * Starts the picture download only when a URL could be built, then shows the picture view and
	 * the user's name either way.
	 */
	public void displayUserDetails(){
    	
    	if(SharedState.getPref("sId") != null){
    		// Try to get fb profile picture
        	try {
        		// The stored sId goes into the path, so an sId of 42 gives
        		// .../42/picture?type=large.
        		imgUrl = new URL("http://graph.facebook.com/" +  SharedState.getPref("sId") + "/picture?type=large");
    		} catch (MalformedURLException e) {
    			Logger.info("Malformed url:" + e);
    			e.printStackTrace();
    		} 		
    	} else {
    		Logger.info("No Facebook ID saved for this user");
    	}
    	
    	// Download picture and set it to profile picture imageview
    	if (imgUrl != null) {
    		// Hands the target view and its progress bar to the shared cache manager, which fills
    		// in the picture.
    		DrawableCacheManager.getInstance().loadDrawable(imgUrl.toString(), userpicture, fbpicprogress);
    	}
    	// Shown even when no URL was built.
    	userpicture.setVisibility(View.VISIBLE);
    	
		// User's full name - try displayName and || name
    	if(SharedState.getPref("sDisplayName") != null){
    		username.setText(SharedState.getPref("sDisplayName"));
    	} else {
    		username.setText(SharedState.getPref("sName"));
    	}
    }
	

	
	public void loadAllArticles(){
		// Looks up the same view id that articlelistAll holds, keeping a final local for the inner
		// classes.
		final ListView listView = (ListView)view.findViewById(R.id.articlelist);
		Logger.info("UserTools - getting article data...");
        final Activity activity = instance.getActivity();
        
        // The callback methods post every widget change through runOnUiThread, so the changes land
        // on the UI thread whichever thread calls them.
        UserTools.getAllArticles(new UserTools.UserToolsCallback<List<ArticleListModel>>() {
            @Override
            public void OnComplete(List<ArticleListModel> articleList) {
                Logger.info("UserTools - getting article data... Done.");
                
                // The click listener reads articles, so the stored list must be the same one given
                // to the adapter.
                articles= (ArrayList<ArticleListModel>) articleList;
                // On an empty list nothing on screen changes: the progress bar keeps showing and
                // the no-article message stays hidden.
                if (articles.size() > 0) {
                	activity.runOnUiThread(new Runnable() { public void run() {
                		userarticlecount.setText(SharedState.getPref("sArticleCount"));
                    	listView.setAdapter(new ArticleItemAdapter(activity, R.layout.articlelistitem, articles));
                    	articleprogall.setVisibility(View.GONE);
                    	articlelistAll.setVisibility(View.VISIBLE);
                    }});
                }
                Logger.info("success " + articles.size());
            }
            
            @Override
            public void OnError(String arg) {
            	// On failure the count reads "--", the message shows, and both the list and its
            	// progress bar are hidden.
            	Logger.info("Usertools.getUserArticles.OnError called");
            	activity.runOnUiThread(new Runnable() { public void run() {
            		userarticlecount.setText("--");
            		noarticlemsg.setVisibility(View.VISIBLE);
            		listView.setVisibility(View.GONE);
            		articleprogall.setVisibility(View.GONE);
            	}});
            }
        });
        
        // Registered at once, before any data. A row's position equals its index in articles
        // because the adapter is built from that same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Passes title, body, date, URL and author of the clicked article as extras to the
				// review screen.
				Intent intent = new Intent(activity, ArticleReview.class);
				intent.putExtra("articleTitle", articles.get(position).getArticleTitle());
				intent.putExtra("articleBody", articles.get(position).getArticleBody());
				intent.putExtra("articleDate", articles.get(position).getPubDate());
				intent.putExtra("articleUrl", articles.get(position).getArticleUrl());
				intent.putExtra("articleAuthor", articles.get(position).getAuthor());
				
				Logger.info("Clicked title: " + articles.get(position).getArticleTitle());
				Logger.info("Clicked body: " + articles.get(position).getArticleBody());
				startActivity(intent);				
			}
		});
	}

	public void loadAllPhotos(){
		// Shadows the field of the same name with a fresh lookup of the same id.
		final GridView photoGridAll= (GridView) view.findViewById(R.id.allPhotoGrid);
		Logger.info("UserTools - getting photo data...");
        final Activity activity = instance.getActivity();
        
        UserTools.getAllPhotos(new UserTools.UserToolsCallback<List<PhotoListModel>>() {
            @Override
            public void OnComplete(List<PhotoListModel> photoList) {
                Logger.info("UserTools - getting photo data... Done.");
                
                // The photos field is what the grid click listener indexes into.
                photos= (ArrayList<PhotoListModel>) photoList;
                
                // An empty result leaves the progress bar showing and the no-photo message hidden.
                if (photos.size() > 0) {
                	activity.runOnUiThread(new Runnable() { public void run() {
                		userphotocount.setText(SharedState.getPref("sPhotoCount"));
                    	photoGridAll.setAdapter(new PhotoItemAdapter(activity, R.layout.photolistitem, photos));
                    	imgprogall.setVisibility(View.GONE);
                    	photoGridAll.setVisibility(View.VISIBLE);
                    	Logger.info("OnComplete. complete.");
                    }});
                }
                Logger.info("photo success " + photos.size());
            }
            
            @Override
            public void OnError(String arg) {
            	Logger.info("Profile - Usertools.getUserPhotos.OnError called");
            	// Unlike the article error path, the photo count is left as it was.
            	activity.runOnUiThread(new Runnable() { public void run() {
                    nophotomsg.setVisibility(View.VISIBLE);
                    imgprogall.setVisibility(View.GONE);
                    photoGridAll.setVisibility(View.GONE);
            	}});
            }
        });
        
        // The position maps to the photos index because the adapter wraps that list; the thumbnail
        // URL is only logged, not passed on.
        photoGridAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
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
	}
	
	/**
	 * After onCreateView has run, this returns that fragment; otherwise it returns a fresh one
	 * that has no view yet.
	 */
	public static AllContent getInstance(){
		if (instance == null) {
			instance = new AllContent();
		}
		return instance;
	}

}
