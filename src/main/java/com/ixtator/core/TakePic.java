/*
 * Lets a user give a title and caption to a photo and post it. onCreate picks the image source: a
 * URI saved in the instance bundle after recreation, an image shared in through a send intent, or
 * a new shot from the camera app written to a fixed file. Camera results are decoded in
 * onActivityResult. URIs are decoded on a pool thread by loadBitmap, which reports back through
 * this activity's own RestCallback methods, and those set the ImageView on the UI thread. The send
 * menu item posts the current bmp with the stored auth token through UserTools, then opens Profile
 * on success.
 */
package com.ixtator.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.ixtator.data.UserTools;
import com.ixtator.util.DateUtil;
import com.ixtator.util.Logger;
import com.ixtator.util.RestCallback;
import com.ixtator.util.SharedState;
import com.ixtator.util.ThreadPoolManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * This class is responsible for launching the camera for
 * the user to take the picture.
 */
public class TakePic extends SherlockActivity implements RestCallback<Bitmap> {

	/**
	 * onActivityResult compares requestCode with this value to tell the camera's result apart from
	 * any other result.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337;
	private ImageView image;
	private EditText imagetitle;
	private EditText imagedesc;
	private TextView datelabel;
	private TextView picdate;
	/**
	 * This is the downsampled image the send action posts. It is set either in onActivityResult or
	 * by onRestCallbackComplete on the UI thread, and stays null until one of them runs.
	 */
	private Bitmap bmp;
	String _path;
	int orientation;
	File file;
	
	/**
	 * Being static, the dialog is held by the class, not the instance. A post creates it, and
	 * either UserTools callback dismisses it.
	 */
	public static ProgressDialog dialog;

	/**
	 * Records the address the current image came from, so onSaveInstanceState can store it under
	 * "bmpUri".
	 */
	Uri capturedFilePath;
	String capturedImageFilePath;

	public void onStart(){
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period is one Flurry session.
		FlurryAgent.onStartSession(this, getString(R.string.flurryapikey));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {


		Logger.info("---- TakePic ----");
		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle("Image Details");

		setContentView(R.layout.takepic);

		FlurryAgent.onPageView();

		imagetitle = (EditText) findViewById(R.id.txttitle);
		imagedesc = (EditText) findViewById(R.id.txtdesc);
		image = (ImageView) findViewById(R.id.userphoto);
		datelabel = (TextView) findViewById(R.id.date_label);
		picdate = (TextView) findViewById(R.id.picdate);

		// The camera app writes into this path and onActivityResult reads it back, so each capture
		// overwrites the same file.
		_path = Environment.getExternalStorageDirectory() + "/data/mynews24_temp.jpg";
		Logger.info("" + _path);
		
		Intent intent = getIntent();
	    String action = intent.getAction();
	    String type = intent.getType();
		
		
		// After recreation the image is decoded again from the address kept in the bundle, so the
		// camera is not launched again on rotation.
		if (savedInstanceState != null){
			super.onRestoreInstanceState(savedInstanceState);
			capturedFilePath = savedInstanceState.getParcelable("bmpUri");
			if (capturedFilePath != null) {
				loadBitmap(capturedFilePath, this);
			}
			Logger.info("Orientation: " + orientation);
		
		} else if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
	        	// With no stored token, Auth is started on top of this activity. The code below
	        	// still runs, so the shared image is already loading when the user returns.
	        	if (SharedState.getPref("sRapAuthToken") == null) {
	        		Intent newintent = new Intent(this, Auth.class);
	        		newintent.putExtra("noProfileLaunch", "novaluerequired");
	        		startActivity(newintent);
	        	}
	            // The shared image's content URI arrives in EXTRA_STREAM. Keeping it in
	            // capturedFilePath lets a rotation reload it instead of relaunching anything.
	            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	            Logger.info("IMAGEURI IS " + imageUri.toString());
	            capturedFilePath = imageUri;
	            loadBitmap(imageUri, this);
	    } else {
			// With no saved state and no shared image, the camera is launched, and its result
			// comes back through onActivityResult.
			startCameraActivity();
		}
	}



	/**
	 * Starts the camera activity and sets
	 * the photo for it.
	 */
	protected void startCameraActivity() {

		file = new File(_path);
		Uri outputFileUri = Uri.fromFile(file);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// EXTRA_OUTPUT makes the camera app write the full photo to _path. That is why
		// onActivityResult decodes the file instead of reading the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		startActivityForResult(intent, CAMERA_PIC_REQUEST);
		
		FlurryAgent.onPageView();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		String title = imagetitle.getText().toString();
		String desc = imagedesc.getText().toString();

		savedInstanceState.putString("title", title);
		savedInstanceState.putString("desc", desc);
		// A photo's bitmap is too big for the bundle, so only the address it was decoded from is
		// kept; a recreated activity decodes it again.
		savedInstanceState.putParcelable("bmpUri", capturedFilePath);

		Logger.info("Photo title: " + title);
		Logger.info("Photo description: " + desc);

		// The superclass call saves view state, which is how the EditText contents come back after
		// recreation.
		super.onSaveInstanceState(savedInstanceState);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("resultCode: " + resultCode + " requestCode: " + requestCode + " data: " + data);

		// Check which request we're responding to
		if (resultCode == Activity.RESULT_CANCELED && data == null) {
			finish();
			
		} else if (requestCode == CAMERA_PIC_REQUEST) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 keeps every fourth pixel in each direction. For example,
				// 3264x2448 becomes 816x612, which is 1/16 of the memory.
				options.inSampleSize = 4;
				bmp = BitmapFactory.decodeFile(_path,options);
				// Recording the file's URI lets a later recreation reload the same photo through
				// loadBitmap.
				capturedFilePath = Uri.fromFile(new File(_path));

				//get datestamp
				datelabel.setVisibility(View.VISIBLE);
				// The date shown is the time the result arrived. It is not read from the photo.
				picdate.setText(DateUtil.toDisplay(DateUtil.now()));

				image.setImageBitmap(bmp);

		} else {
			finish();
			Logger.info("Finish called onForResult");
		}

	}

	/**
	 * The URI is opened through the ContentResolver on a pool thread, so provider I/O stays off
	 * the UI thread. If opening fails, the error text is passed to the callback and nothing is
	 * decoded. Otherwise a downsampled bitmap, or null if decoding fails, is passed to the
	 * callback on the worker thread, so the callback must move to the UI thread itself.
	 */
	public void loadBitmap(final Uri uri, final RestCallback<Bitmap> callback) {
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			public void run() {
				ContentResolver cr = getContentResolver();
				InputStream in = null;
				try {
					in = cr.openInputStream(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callback.onRestCallbackError(e.toString());
					return;
				}
				// decode a downsampled copy to keep memory use low
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				Bitmap thumb = BitmapFactory.decodeStream(in,null,options);
				callback.onRestCallbackComplete(thumb);
			}
		});
	}


	@Override
	public void onRestCallbackComplete(final Bitmap dataModel) {
		// This is called from loadBitmap's worker thread, and views may only be changed on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bmp = dataModel;
				image.setImageBitmap(bmp);
			}

		});
	}

	@Override
	public void onRestCallbackError(String message) {
		// Only logs, so the image view keeps whatever it showed before.
		Logger.info("Takepic restcallback error");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.imagepost_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The send and home cases leave this true to mark the item handled, and other ids take the
		// superclass's answer.
		boolean result = true;



		switch (item.getItemId()) {

		case R.id.menu_send:

			if (SharedState.isAnyNetworkOn()){

				// Both fields must be non-empty, though text made only of spaces passes this
				// check.
				if (imagetitle.getText().toString().equals("") || imagedesc.getText().toString().equals("")) {
					
					Logger.info("Description or title fields left blank on image submit");
					Toast.makeText(this, "Please provide a topic and a caption for your image.", Toast.LENGTH_SHORT).show();

				} else {
					dialog = new ProgressDialog(this);
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialog.show();
					Logger.info("Submit photo clicked");
					// Inside the anonymous classes below, this refers to the callback, so the
					// activity is captured here.
					final TakePic pic = this;
					UserTools.PostPhoto(imagetitle.getText().toString(), imagedesc.getText().toString(), 
							bmp, SharedState.getPref("sRapAuthToken"),  
							new UserTools.UserToolsCallback<String>() {
						@Override
						public void OnComplete (final String result) {
							// runOnUiThread lets the toast, dialog and startActivity run on the UI
							// thread whatever thread UserTools calls back on.
							pic.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Logger.info(result);
									Toast.makeText(pic, "Your photo has been submitted", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									Intent intent = new Intent(pic, Profile.class);
									startActivity(intent);
								}
							});
						}

						@Override	
						public void OnError(final String message) {
							pic.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Logger.info("Error: " + message);
									Toast.makeText(pic, "Your photo submission has failed", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}
			} else {
				Toast.makeText(this, getString(R.string.noconn_retry_long), Toast.LENGTH_SHORT).show();
				Logger.info("No connectivity on photo submit page");
			}
			break;

		case android.R.id.home:

			// Up starts a new Profile without finishing this activity, so TakePic stays below it
			// on the back stack.
			Intent intent = new Intent(this, Profile.class);
			startActivity(intent);
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}


		return result;
	}


}
