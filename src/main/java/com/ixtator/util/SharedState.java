/*
 * Application subclass that records itself at start, so static helpers can reach the app's
 * context, a private preferences file, the network check and one lazily built Facebook object.
 * Every static method goes through the instance set in onCreate, so none of them works before the
 * application has been created.
 */
package com.ixtator.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.facebook.android.Facebook;
import com.ixtator.core.R;

import java.io.File;

/**
 * The application: its context, its preferences and the one Facebook object.
 */
public class SharedState extends Application {
	private static SharedState instance;
	private Facebook facebook;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// TakePic's camera capture and PhotoReview's download are written to this folder.
		new File(Environment.getExternalStorageDirectory(), "data").mkdirs();
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	private static SharedPreferences prefs() {
		return instance.getSharedPreferences("mynews24", Context.MODE_PRIVATE);
	}

	/** A key never set reads null. */
	public static String getPref(String key) {
		return prefs().getString(key, null);
	}

	/** Setting null removes the key. */
	public static void setPref(String key, String value) {
		// Null cannot be stored as a string value here, so the key is removed and getPref then
		// reads null again.
		if (value == null) {
			prefs().edit().remove(key).commit();
		} else {
			prefs().edit().putString(key, value).commit();
		}
	}

	public static boolean getBoolPref(String key) {
		return prefs().getBoolean(key, false);
	}

	public static void setBoolPref(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static int getIntPref(String key) {
		return prefs().getInt(key, 0);
	}

	public static void setIntPref(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static boolean isAnyNetworkOn() {
		return new ConnectivityCheck().CheckConnection(getAppContext());
	}

	/**
	 * Synchronized so that two threads asking at the same moment cannot build two Facebook
	 * objects; the app id comes from a string resource.
	 */
	public static synchronized Facebook getFacebook() {
		if (instance.facebook == null) {
			instance.facebook = new Facebook(instance.getString(R.string.FBAppId));
		}
		return instance.facebook;
	}

	public static void facebookLogout() {
		getFacebook().logout(getAppContext());
	}
}
