/*
 * Shows one photo's title, date and description from the launching intent's extras, then downloads
 * the image from the "photoUrl" extra on a background task and displays it. onCreate checks
 * connectivity before starting the download, and leaves the screen with a toast if there is none.
 * DownloadFileAsync shows a managed progress dialog, reads the whole image into memory, writes it
 * to a file on external storage and decodes it into the shared bmp field, which onPostExecute puts
 * into the ImageView. The dialog field is assigned in onCreateDialog, so showDialog must run
 * before any progress update uses it. Flurry sessions are opened in onStart and closed in onStop.
 */
package com.ixtator.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.ixtator.util.ConnectivityCheck;
import com.ixtator.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class PhotoReview extends SherlockActivity {
	ImageView photo;
	/**
	 * Assigned by onCreateDialog and read by onProgressUpdate to move the horizontal bar.
	 */
	private ProgressDialog dialog;
	TextView txtTitle, txtBody, txtDate;
	URL imgUrl;
	private final Handler handler = new Handler();
	/**
	 * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
	 * it stays null until a decode succeeds.
	 */
	Bitmap bmp;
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
        actionBar.setTitle("Images");
		
		setContentView(R.layout.photoreview);
		photo = (ImageView) findViewById(R.id.photo);
		FlurryAgent.onPageView();

		txtTitle = (TextView) this.findViewById(R.id.phototitle);
		txtBody = (TextView) this.findViewById(R.id.photodesc);
		txtDate = (TextView) this.findViewById(R.id.photodate);

		Bundle extras = this.getIntent().getExtras();
		final ConnectivityCheck connCheck = new ConnectivityCheck();
		// The connectivity result decides between starting the download and closing the screen.
		final Boolean conn = connCheck.CheckConnection(getApplicationContext());

		if (!extras.isEmpty()) {

			txtTitle.setText(extras.getString("photoTitle"));
			txtDate.setText(extras.getString("photoDate"));
			txtBody.setText(extras.getString("photoBody"));

			// Cleared first, so a URL that fails to parse leaves it null.
			imgUrl = null;
			try {
				imgUrl = new URL(extras.getString("photoUrl"));
				Logger.info("Photo URL: " + imgUrl);

				if (conn) {
					Logger.info("true");
					startDownload(imgUrl.toString());
				} else {
					Toast.makeText(this, "No connection, please try again later", Toast.LENGTH_SHORT).show();
					// Without a connection the screen closes, so the texts set above are never
					// seen.
					finish();
				}
			} catch (MalformedURLException e) {
				// On a malformed URL no download starts and no dialog appears; the texts stay on
				// screen without an image.
				Logger.info("PhotoReview: problem loading image from URL" + e);
				e.printStackTrace();
			}

		} else {
			// With empty extras the fields are blanked and nothing is downloaded.
			txtTitle.setText("");
			txtDate.setText("");
			txtBody.setText("");
		}
	}

	/**
	 * Each call builds a new task, because one AsyncTask instance can execute only once.
	 */
	public void startDownload(String imgUrl) {

		final DownloadFileAsync dl = new DownloadFileAsync();

		dl.execute(imgUrl);
	}


	/**
	 * Downloads one URL (the first argument) in the background, reporting percentages as strings
	 * and leaving the decoded result in bmp.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first showDialog for this id calls onCreateDialog, which assigns the dialog
			// field used by onProgressUpdate.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);

		}

		@SuppressWarnings("resource")
		@Override
		protected String doInBackground(String... aurl) {
			try {
				URL url = new URL(aurl[0]);

				// This connection is used only to read the content length; the bytes are read
				// through a separate stream from url.openStream().
				URLConnection urlConn = url.openConnection();

				urlConn.connect();
				int fileLength = urlConn.getContentLength();

				Logger.info("Length of file: " + fileLength);

				InputStream input = new BufferedInputStream(url.openStream());
				// A fixed file name is used, so each download replaces the previous file.
				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/data/mynews24_imagereview.jpg");

				// The whole image is held in memory first, sized from the reported content length,
				// which is -1 where the server gives none. The same bytes are then written to the
				// file and decoded.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.max(fileLength, 0));

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// The product is taken in long before the cast, so large files do not overflow
					// int; for example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
					publishProgress("" + (int) ((total * 100) / fileLength));
					baos.write(data, 0, count);
				}

				// The file is written only once the whole image has been read.
				baos.writeTo(output);

				if (input != null) {
					input.close();
				}

				if (output != null) {
					output.close();
				}

				// Decodes the bytes actually read.
				bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());

			} catch (Exception e) {
				// Any failure is only logged; bmp keeps its earlier value, and onPostExecute still
				// runs.
				Logger.info("Something went wrong here" + e);
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			Logger.info("Progress: "+progress[0]);
			// The percentage arrives as text and is parsed back into the dialog's progress value.
			dialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			photo.setImageBitmap(bmp);
			Logger.info("Clear dialog");
		}
	}

	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			// Android calls this only on the first showDialog for an id and reuses the dialog
			// afterwards, so this field is set once per activity.
			this.dialog =  new ProgressDialog(this);
			this.dialog.setMessage("Downloading photo...");
			this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.dialog.setCancelable(true);
			this.dialog.show();
			return this.dialog;
		default:
			return null;
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	getSupportMenuInflater().inflate(R.menu.image_menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch (item.getItemId())
        {
	    	case android.R.id.home:
	    		// Up opens Profile as a new activity rather than finishing this one.
	    		Intent goHome = new Intent(PhotoReview.this, Profile.class);
				startActivity(goHome); 
				return true;
        	default:
            	return super.onOptionsItemSelected(item);
        }
    }
}
