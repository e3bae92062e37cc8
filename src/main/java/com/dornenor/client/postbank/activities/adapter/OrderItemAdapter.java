/*
 * Shows a list of ItemDO order lines as rows with a name, a count with its unit and a formatted
 * price, reusing row views through a ViewHolder kept in each view's tag. Type 1 items are drawn in
 * black with their count, and every other item gets an empty count and a second colour.
 */
package com.dornenor.client.postbank.activities.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.util.PriceUtil;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

	private List<ItemDO> listItem;
	private LayoutInflater inflater;
	private Context context;

	public OrderItemAdapter(Context context, List<ItemDO> itemDetail) {
		this.context = context;
		this.listItem = itemDetail;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are never asked for a position.
		return (listItem != null) ? listItem.size() : 0;
	}

	@Override
	public ItemDO getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private TextView itemName, itemWeight, itemPrice;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		ViewHolder holder = null;
		// A fresh row is inflated and its three TextViews are looked up once; a recycled row gets
		// them back from its tag.
		if (v == null) {
			v = inflater.inflate(R.layout.item_detail_list, null);
			holder = new ViewHolder();
			holder.itemName = (TextView) v.findViewById(R.id.itemName);
			holder.itemWeight = (TextView) v.findViewById(R.id.itemCount);
			holder.itemPrice = (TextView) v.findViewById(R.id.itemPrice);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		ItemDO detail = getItem(position);
		if (detail.getType()==1) {
			// Count and unit are joined with no space, so 3 and kg give 3kg.
			holder.itemWeight.setText(detail.getChoiceNum() + detail.getUnit());
			holder.itemName.setText(detail.getTitle());
			holder.itemName.setTextColor(Color.parseColor("#000000"));
			holder.itemPrice.setText(PriceUtil.showPriceYang(detail.getPrice()));
			holder.itemPrice.setTextColor(Color.parseColor("#000000"));
		} else {
			// Cleared because a recycled row may still hold a type 1 item's count.
			holder.itemWeight.setText("");
			holder.itemName.setText(detail.getTitle());
			holder.itemName.setTextColor(Color.parseColor("#F7BF88"));
			holder.itemPrice.setText(PriceUtil.showPriceYang(detail.getPrice()));
			holder.itemPrice.setTextColor(Color.parseColor("#F7BF88"));
		}
		return v;
	}

}
