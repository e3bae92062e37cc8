// Stand-in for the image loader library (not served by any registry): shows the given bitmap, then
// the image fetched from the url.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

public class FinalBitmap {

	private final BitmapUtils loader;

	private FinalBitmap(Context context) {
		loader = new BitmapUtils(context);
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** The loader keeps no disk cache, so the format has nothing to change. */
	public FinalBitmap configCompressFormat(Bitmap.CompressFormat format) {
		return this;
	}

	public void display(ImageView imageView, String url, Bitmap loadingBitmap) {
		imageView.setImageBitmap(loadingBitmap);
		loader.display(imageView, url);
	}
}
