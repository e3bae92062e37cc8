// Stand-in for the map SDK (a renderer, not rebuilt): a view shown above a position; a tap on it
// goes to its listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor descriptor;

	final LatLng position;

	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor descriptor, LatLng position, OnInfoWindowClickListener listener) {
		this.descriptor = descriptor;
		this.position = position;
		this.listener = listener;
	}
}
