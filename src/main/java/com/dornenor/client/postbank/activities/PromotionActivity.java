/*
 * Shows the store's promotions as a paged list loaded from a remote endpoint. onResume clears the
 * list and asks for page 1. requestPromotion posts page, store id and credentials through
 * chenApplication.asyInvoke and keeps the returned Future. When the progress dialog is dismissed,
 * ReportListener reads that Future, parses the promotions and appends them on the UI thread.
 * ListAdapter binds each promotion and nests a BaseItemAdapter for its items, and binding the last
 * row requests the next page. The isRequesting and isLastPage flags keep only one request in
 * flight and stop paging after a short page.
 */
package com.dornenor.client.postbank.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseFragment;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.biz.PromotionDO;
import com.dornenor.client.postbank.biz.json.PromotionHelper;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;
import com.dornenor.client.postbank.util.LvHeightUtil;
import com.dornenor.client.postbank.util.PriceUtil;
import com.dornenor.client.postbank.util.StringUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class PromotionActivity extends BaseFragment {
	/**
	 * Hosting activity, taken in onCreateView; used for inflaters, adapters and the add-promotion
	 * intent.
	 */
	private FragmentActivity mContext;
	/**
	 * Backing list read directly by ListAdapter; created in init, emptied in onResume, appended
	 * only on the UI thread by ReportListener.
	 */
	private List<PromotionDO> promotions;
	private ListView list_promotions;
	private ListAdapter mAdapter;
	private TextView btn_addpromotion;
	/**
	 * One-based page number sent with each request; raised before asking for the next page and
	 * lowered again when that request fails, e.g. a failed page 2 falls back to 1 so the next
	 * scroll asks for 2 again.
	 */
	private int page;
	private View wrapView;
	/**
	 * Result of the latest request, overwritten by each requestPromotion call and read by
	 * ReportListener when the dialog goes away.
	 */
	private Future<Response> indexResponseFuture;
	/**
	 * isRequesting blocks overlapping requests and is cleared by ReportListener or onResume.
	 * isLastPage stops paging and is reset only in onResume.
	 */
	protected boolean isRequesting = false;
	protected boolean isLastPage = false;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework adds it to
		// the container.
		wrapView = inflater.inflate(R.layout.layout_promotion_manager, container, false);
		mContext = getActivity();
		list_promotions = (ListView) wrapView.findViewById(R.id.list_promotion);
		btn_addpromotion = (TextView) wrapView.findViewById(R.id.btn_addpromotion);
		page = 1;
		btn_addpromotion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AddPromotionActivity.class);
				startActivity(intent);
			}
		});
		// Must run after list_promotions is looked up, since init sets the adapter on it.
		init();
		return wrapView;
	}

	public void init() {
		promotions =CollectionUtil.newArrayList();
		mAdapter=new ListAdapter(mContext);
		list_promotions.setAdapter(mAdapter);
		// onResume, which always follows, asks for the first page.
	}

	/**
	 * Does nothing while a request is in flight or after the last page; otherwise marks itself
	 * busy and sends the current page number.
	 */
	public void requestPromotion() {
		if(isRequesting || isLastPage) {
			return;
		}
		isRequesting = true;
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.promotion.list"));
		request.addParameter("page", page);
		request.addParameter("storeId", chenApplication.getShopInfo().getId());
		request.addParameter("userName", chenApplication.getShopInfo().getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		// The dismiss listener is set before the work starts, so the response is read when the
		// dialog closes.
		progress.setOnDismissListener(new ReportListener());
		// Kept in a field so ReportListener can fetch the response it belongs to.
		indexResponseFuture =chenApplication.asyInvoke(new NewThreadHelper(progress, request));
		
	}

	/**
	 * Binds one promotion's items into the nested list, one row each with the title and the
	 * formatted final price; getItem gives null and getItemId 0 for every row.
	 */
	class BaseItemAdapter extends BaseAdapter{
		private LayoutInflater mInflate;
		private List<ItemDO> items;
		public BaseItemAdapter(Context context,List<ItemDO> items) {
			mInflate=LayoutInflater.from(context);
			this.items=items;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its views cached in a ViewHolder tag; a recycled row
			// reuses the cached views.
			if(convertView==null){
				convertView=mInflate.inflate(R.layout.layout_pro_list_item_item, null);
				holder=new ViewHolder();
				holder.txt_proitem_name=(TextView) convertView.findViewById(R.id.txt_proitem_name);
				holder.txt_proitem_price=(TextView) convertView.findViewById(R.id.txt_proitem_price);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.txt_proitem_name.setText(items.get(position).getTitle());
			holder.txt_proitem_price.setText(PriceUtil.showPriceYang(items.get(position).getFinalPrice()));
			return convertView;
		}
		final class ViewHolder{
			private TextView txt_proitem_name;
			private TextView txt_proitem_price;
		}
		
	}
	/**
	 * Reads the outer promotions list directly, so appending to it and calling
	 * notifyDataSetChanged is all that is needed to show new rows.
	 */
	class ListAdapter extends BaseAdapter{
		private LayoutInflater mInflate;
		public ListAdapter(Context context) {
			mInflate=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return promotions.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=mInflate.inflate(R.layout.layout_promotion_listitem, null);
				holder=new ViewHolder();
				holder.promotion_info=(TextView) convertView.findViewById(R.id.promotion_info);
				holder.promotion_statu=(TextView) convertView.findViewById(R.id.promotion_statu);
				holder.promotion_start=(TextView) convertView.findViewById(R.id.promotion_start);
				holder.promotion_end=(TextView) convertView.findViewById(R.id.promotion_end);
				holder.list_promotionitem=(ListView) convertView.findViewById(R.id.list_promotionitem);
				holder.txt_time_sign=(TextView) convertView.findViewById(R.id.txt_time_sign);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			if (promotions.get(position).getPromotionType() == 1
					|| promotions.get(position).getPromotionType() == 3) {
				// Only promotion types 1 and 3 pass their item list through
				// setViewVisibleBySynchronization. Other types skip that call.
				setViewVisibleBySynchronization(holder.list_promotionitem);
			}
			// A fresh item adapter on every bind, because a recycled row may now show a different
			// promotion.
			holder.list_promotionitem.setAdapter(new BaseItemAdapter(mContext,promotions.get(position).getItems()));
			// Keeps the nested list from taking focus away from the outer list's row.
			holder.list_promotionitem.setFocusable(false);
			// Called after the adapter is set so the nested list is sized from this promotion's
			// items.
			LvHeightUtil.setListViewHeightBasedOnChildren(holder.list_promotionitem);
			holder.promotion_info.setText(promotions.get(position).getPromotionInfo().toString());
			holder.promotion_statu.setText(promotions.get(position).getStatusString());
			// Statuses 1, 2 and 3 colour the status, both dates and the time sign alike; any other
			// status leaves the colours untouched.
			switch (promotions.get(position).getStatus()) {
			case 1:
				holder.promotion_statu.setTextColor(getResources().getColor(R.color.color_lightgreen));
				holder.promotion_start.setTextColor(getResources().getColor(R.color.color_lightgreen));
				holder.promotion_end.setTextColor(getResources().getColor(R.color.color_lightgreen));
				holder.txt_time_sign.setTextColor(getResources().getColor(R.color.color_lightgreen));
				break;
			case 2:
				holder.promotion_statu.setTextColor(getResources().getColor(R.color.color_lightgray));
				holder.promotion_start.setTextColor(getResources().getColor(R.color.color_lightgray));
				holder.promotion_end.setTextColor(getResources().getColor(R.color.color_lightgray));
				holder.txt_time_sign.setTextColor(getResources().getColor(R.color.color_lightgray));
				break;
			case 3:
				holder.promotion_statu.setTextColor(getResources().getColor(R.color.color_deepred));
				holder.promotion_start.setTextColor(getResources().getColor(R.color.color_deepred));
				holder.promotion_end.setTextColor(getResources().getColor(R.color.color_deepred));
				holder.txt_time_sign.setTextColor(getResources().getColor(R.color.color_deepred));
				break;

			default:
				break;
			}
			holder.promotion_start.setText(StringUtil.jiequ(promotions.get(position).getStartDate()));
			holder.promotion_end.setText(StringUtil.jiequ(promotions.get(position).getEndDate()));
			// last row shown: load the next page, unless one is loading or the last was seen
			if (position >= promotions.size() - 1 && !isRequesting && !isLastPage) {
				// Example: page 1 returned 10 promotions, so binding position 9 raises page to 2
				// and requests it.
				page++;
				requestPromotion();
			}
			return convertView;
		}
		final class ViewHolder{
			private TextView promotion_info;
			private TextView promotion_statu;
			private TextView promotion_start;
			private TextView promotion_end;
			private ListView list_promotionitem;
			private TextView txt_time_sign;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment, such as coming back from AddPromotionActivity, reloads
		// from page 1 with both flags reset.
		promotions.clear();
		mAdapter.notifyDataSetChanged();
		page=1;
		isRequesting=false;
		isLastPage = false;
		requestPromotion();
	}

	/**
	 * Runs when the progress dialog is dismissed and turns the finished request into list rows, an
	 * error toast, or a last-page mark.
	 */
	class ReportListener implements DialogInterface.OnDismissListener{

		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if (indexResponseFuture == null) {
				isRequesting = false;
				toastShort("无法连接服务器");
			} else {
				try {
					// get() blocks until the background call ends; an interrupt or a failure
					// leaves response null.
					response = indexResponseFuture.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (response == null) {
					// Clearing the flag and stepping the page back lets a later scroll ask for
					// the same page again, or a resume start over.
					isRequesting = false;
					page--;
					toastShort("无法连接服务器");
					return;
				}
				if (response.isSuccess()) {
					JSONObject json = JsonUtil.getJsonObject(response.getModel());
					final List<PromotionDO> list = PromotionHelper.getPromotions(json);
					// A page of fewer than 10 ends paging. A page of exactly 10 keeps it going, so
					// one more request is made, and an empty answer to it then ends paging.
					if(CollectionUtil.isEmpty(list) || list.size() < 10) {
						isLastPage = true;
					}
					// The list is changed and the adapter notified on the UI thread, since the
					// adapter reads promotions while drawing.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							promotions.addAll(list);
							isRequesting = false;
							if(!CollectionUtil.isEmpty(promotions)){
								mAdapter.notifyDataSetChanged();
							}
						}
					});
				} else {
					// Server refused: step the page back so it can be asked again, and show the
					// server's message.
					isRequesting = false;
					page--;
					toastShort(response.getMessage());
				}

			}
		}
		
	}
}
