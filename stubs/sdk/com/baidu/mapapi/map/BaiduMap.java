// Stand-in for the map SDK (a renderer, not rebuilt): keeps the map's state and shows markers and
// the info window as child views of its MapView.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;

	private int mapType;

	private MapStatus mapStatus;

	private OnMarkerClickListener markerClickListener;

	private View infoWindowView;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		// Only stored here; the SDK moves the map to it.
		this.mapStatus = update.status;
	}

	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions markerOptions = (MarkerOptions) options;
		final Marker marker = new Marker(markerOptions.position);
		ImageView icon = new ImageView(mapView.getContext());
		markerOptions.icon.showOn(icon);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		// A plain child view: position, zIndex and draggable are ignored here, unlike the SDK,
		// which draws the marker at its coordinates.
		mapView.addView(icon);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void showInfoWindow(final InfoWindow infoWindow) {
		hideInfoWindow();
		infoWindowView = infoWindow.descriptor.view;
		if (infoWindowView.getParent() != null) {
			((ViewGroup) infoWindowView.getParent()).removeView(infoWindowView);
		}
		infoWindowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindow.listener != null) {
					infoWindow.listener.onInfoWindowClick();
				}
			}
		});
		mapView.addView(infoWindowView);
	}

	public void hideInfoWindow() {
		if (infoWindowView != null) {
			mapView.removeView(infoWindowView);
			infoWindowView = null;
		}
	}
}
