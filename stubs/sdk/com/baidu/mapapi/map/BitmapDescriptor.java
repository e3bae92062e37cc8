// Stand-in for the map SDK (a renderer, not rebuilt): an image for the map, from a resource or a view.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

public class BitmapDescriptor {

	final int resourceId;

	final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	void showOn(ImageView imageView) {
		imageView.setImageResource(resourceId);
	}
}
