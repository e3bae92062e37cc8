/*
 * Adapts a fixed array of unit names to list rows. It reuses a recycled row view when the list
 * offers one and only sets the name text on it.
 */
package com.dornenor.client.postbank.activities.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornenor.client.postbank.R;

/**
 * 商品规格列表：每行一个规格名和一个选择按钮
 */
public class AddGoodsUnitAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * The array is held by reference, not copied, so getCount and getView read its current
	 * contents.
	 */
	private String[] units;

	public AddGoodsUnitAdapter(Context context, String[] units) {
		this.inflater = LayoutInflater.from(context);
		this.units = units;
	}

	@Override
	public int getCount() {
		return units.length;
	}

	@Override
	public String getItem(int position) {
		return units[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.goods_unit_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.unitName)).setText(units[position]);
		return convertView;
	}
}
