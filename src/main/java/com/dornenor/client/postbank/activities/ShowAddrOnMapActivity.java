/*
 * Shows one location on a Baidu map with a marker. When that marker is tapped, a small window
 * shows the name, phone and address passed in the Intent. onCreate reads the extras and
 * initialises the map SDK and view, then initView centres the map on the point and adds the
 * marker. The MapView's lifecycle calls are forwarded from the activity's own.
 */
package com.dornenor.client.postbank.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;

/**
 * 在地图上显示单个地址
 */
public class ShowAddrOnMapActivity extends BaseActivity {
	MapView bMapView;
	BaiduMap baiduMap;
	private InfoWindow infoWindow;
	Marker addressMarker;
	BitmapDescriptor markerIcon;
	// 地址，用户名称，电话
	private String address, username, telephone;
	/**
	 * Coordinates from the Intent; a missing extra becomes 0, which puts the marker at latitude 0,
	 * longitude 0.
	 */
	private Double lat, lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, because the layout contains a MapView that needs the SDK
		// initialised.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_show_addr_on_map);

		username = getIntent().getStringExtra("username");
		address = getIntent().getStringExtra("address");
		telephone = getIntent().getStringExtra("telephone");
		lat = getIntent().getDoubleExtra("lat", 0);
		lng = getIntent().getDoubleExtra("lng", 0);

		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.img_location);// 显示位置的图标
		bMapView = (MapView) findViewById(R.id.markerOnMap);
		baiduMap = bMapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		initView();
	}

	/** 处理地图设置的地点 */
	public void initView() {
		LatLng point = new LatLng(lat, lng);
		// The map is centred on the point at zoom level 17 before the marker is added.
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(17)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		baiduMap.setMapStatus(mMapStatusUpdate);

		OverlayOptions markerOptions = new MarkerOptions().position(point).icon(markerIcon)
				.zIndex(9).draggable(true);
		// Keeps the returned Marker so the click handler can recognise this marker by identity.
		addressMarker = (Marker) (baiduMap.addOverlay(markerOptions));

		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// The locals below shadow the fields of the same names, so the fields are reached
				// through ShowAddrOnMapActivity.this.
				if (marker == addressMarker) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View view = inflater
							.inflate(R.layout.userinfo_onmap, null);
					LinearLayout layout = (LinearLayout) view
							.findViewById(R.id.infolayout);
					TextView username = (TextView) view
							.findViewById(R.id.username);
					TextView telephone = (TextView) view
							.findViewById(R.id.telephone);
					TextView address = (TextView) view
							.findViewById(R.id.address);
					username.setText(ShowAddrOnMapActivity.this.username);
					telephone.setText(ShowAddrOnMapActivity.this.telephone);
					address.setText(ShowAddrOnMapActivity.this.address);
					layout.setBackgroundResource(R.drawable.but_marker);
					// 点击信息窗口时将其隐藏
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							// Sets the marker to its own position, leaving it in place, then hides
							// the window.
							marker.setPosition(marker.getPosition());
							baiduMap.hideInfoWindow();
						}
					};

					LatLng latlng = marker.getPosition();
					final double lat = latlng.latitude;
					final double lng = latlng.longitude;
					// 信息窗口显示在标记上方
					LatLng infoWindowPosition = new LatLng(lat + 0.0005, lng);

					infoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(view), infoWindowPosition,
							listener);
					baiduMap.showInfoWindow(infoWindow);
				}
				// Returning true marks every marker click as handled, whether or not it was the
				// address marker.
				return true;
			}
		});
	}

	/**
	 * The MapView is destroyed, resumed and paused alongside the activity so the map follows the
	 * screen's lifecycle.
	 */
	protected void onDestroy() {
		super.onDestroy();
		bMapView.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		bMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		bMapView.onPause();
	}
}
