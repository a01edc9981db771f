/*
 * Shows images from URLs in ImageViews. A URL found in the cache is set at once; a missing one is
 * downloaded on a pool thread, cached, and then set on the main thread. imageViews keeps the last
 * URL asked for each view, so a late download cannot overwrite a view that was bound to another
 * URL since.
 */
package com.zalvevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a row's image from its URL off the main thread and shows it; loaded images are kept in memory.
 */
public class ImageLoader {

	/**
	 * Static, so all ImageLoader instances share it; entries are only ever added.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new HashMap<ImageView, String>());
	/**
	 * At most three downloads run at once; the rest wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so a download still pending for this view's earlier URL
		// is ignored when it arrives.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url);
				// A failed download is not cached, so the next request for that URL tries again.
				if (loaded == null) return;
				cache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The row may have been reused for another image meanwhile.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			try {
				// decodeStream returns null for data that is not an image, which ends in the skip
				// above.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
