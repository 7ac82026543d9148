package com.ixtator.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Sharing through the apps on the device.
 */
public final class SocialTools {
	private SocialTools() {
	}

	/** Offers the title and the link to any app that takes shared text. */
	public static void shareItem(Activity activity, String title, String url) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		activity.startActivity(Intent.createChooser(share, "Share via"));
	}
}
