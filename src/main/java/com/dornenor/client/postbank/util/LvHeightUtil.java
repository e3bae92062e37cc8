/*
 * Measures each row the adapter builds and fixes the ListView's height to their sum plus the
 * dividers, so every row shows inside a scrolling parent.
 */
package com.dornenor.client.postbank.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 按行高设置ListView的高度，使其可放在ScrollView中
 */
public class LvHeightUtil {

	public static void setListViewHeight(ListView listView) {
		setListViewHeightBasedOnChildren(listView);
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40 px with a 1 px divider give 120 + 2 = 122;
		// no rows give 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
