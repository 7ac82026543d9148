/*
 * Loads images by URL on the shared worker pool, keeps each one that decodes in a map that is safe
 * to share between threads, and posts the result to the main looper to show it.
 */
package com.ixtator.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads images off the UI thread and keeps each by its URL.
 */
public class DrawableCacheManager {
	private static final DrawableCacheManager instance = new DrawableCacheManager();

	private final Map<String, Drawable> cache = new ConcurrentHashMap<String, Drawable>();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public static DrawableCacheManager getInstance() {
		return instance;
	}

	/** Shows the image of url in imageView and hides progressBar once it is there. */
	public void loadDrawable(final String url, final ImageView imageView, final ProgressBar progressBar) {
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			public void run() {
				Drawable drawable = cache.get(url);
				if (drawable == null) {
					try {
						InputStream in = new URL(url).openStream();
						drawable = Drawable.createFromStream(in, url);
						in.close();
					} catch (Exception e) {
						Logger.info("DrawableCacheManager: " + url + " failed: " + e);
					}
					// A failed download or decode leaves drawable null, so nothing is cached, the
					// next request for that URL tries again, and the view gets a null image.
					if (drawable != null) {
						cache.put(url, drawable);
					}
				}
				final Drawable image = drawable;
				// Views may be touched only on the main thread, so the result is posted there; the
				// spinner is hidden even when loading failed.
				uiHandler.post(new Runnable() {
					public void run() {
						imageView.setImageDrawable(image);
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		});
	}
}
