// Stand-in for the image loader library (not served by any registry): fetches the url off the UI
// thread, decodes it and sets it on the view, unless the view was since given another url.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

	/** The url each view was last given: only its picture is set. Used on the UI thread alone. */
	private static final Map<ImageView, String> LATEST = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView imageView, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		LATEST.put(imageView, url);
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					if (bitmap != null) {
						imageView.post(new Runnable() {
							@Override
							public void run() {
								if (url.equals(LATEST.get(imageView))) {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
					}
				} catch (Exception e) {
					Log.w("BitmapUtils", "cannot load " + url, e);
				}
			}
		});
	}
}
