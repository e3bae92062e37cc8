/*
 * Searches orders by the text typed in the search box and lists the results page by page. The
 * search button resets the page, the last-page flag and the list, then calls searchOrders.
 * searchOrders posts page, condition and credentials and keeps the returned Future. When the
 * progress dialog is dismissed, ReportListener parses the orders and appends them on the UI
 * thread. Binding the last row asks for the next page. Each row opens OrderInfoActivity with a
 * status code and the serialized order, and its phone text or icon calls the customer.
 */
package com.dornenor.client.postbank.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.biz.OrderBean;
import com.dornenor.client.postbank.biz.json.OrderHelper;
import com.dornenor.client.postbank.common.ActivityCallBrige;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;
import com.dornenor.client.postbank.util.PriceUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	private EditText edt_search;
	private TextView btn_search;
	private ListView order_list;
	private ListAdapter adapter;
	private List<OrderBean> orders;
	/**
	 * One-based page number sent with each search; raised by the adapter before asking for the
	 * next page.
	 */
	private int page;
	/**
	 * Result of the latest search, overwritten by each searchOrders call and read by
	 * ReportListener.
	 */
	private Future<Response> indexResponseFuture;
	protected boolean isRequesting = false;
	protected boolean isLastPage = false;
	private ActivityCallBrige mBridge; 
	private FragmentActivity mContext;
	/**
	 * Scratch value written by each getView call; click handlers use the per-row copy made right
	 * after it.
	 */
	private int status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
		order_list=(ListView) findViewById(R.id.order_list);
		edt_search=(EditText) findViewById(R.id.edt_search);
		btn_search=(TextView) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// a new search starts again from its first page
				page = 1;
				isLastPage = false;
				// The list is emptied before initAdapter so the refresh shows an empty list while
				// the new search runs.
				orders.clear();
				initAdapter();
				searchOrders();
			}
		});
		mBridge = ActivityCallBrige.getInstance();
		// init creates the orders list and the adapter, which the search button and the list need
		// before they are used.
		init();
	}

	public void init() {
		orders = CollectionUtil.newArrayList();
		page = 1;
		initAdapter();
	}

	/**
	 * Does nothing while a search is in flight or after the last page. The condition is read from
	 * the text box on every call, so a later page uses whatever text is there at that moment.
	 */
	public void searchOrders() {
		if (isRequesting || isLastPage) {
			return;
		}
		isRequesting = true;
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.search.url"));
		request.addParameter("page", page);
		request.addParameter("condition", edt_search.getText().toString());
		request.addParameter("userName", chenApplication.getShopInfo().getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		progress.setOnDismissListener(new ReportListener());
		indexResponseFuture =chenApplication.asyInvoke(new NewThreadHelper(progress, request));
		
	}

	/**
	 * The first call creates the adapter and attaches it; later calls only refresh the rows.
	 */
	public void initAdapter() {
		if (adapter == null) {
			adapter = new ListAdapter(this);
			order_list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-runs the search on resume only while the application's searchResume flag is true.
		if(chenApplication.searchResume==true){
			searchOrders();
		}
	}
	class ReportListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if (indexResponseFuture == null) {
				isRequesting = false;
				toastShort("无法连接服务器");
			} else {
				try {
					// get() blocks until the background call ends. An interrupt or a failure
					// leaves response null: the busy flag is cleared and the user told.
					response = indexResponseFuture.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (response == null) {
					isRequesting = false;
					toastShort("无法连接服务器");
					return;
				}
				if (response.isSuccess()) {
					JSONObject json = JsonUtil.getJsonObject(response.getModel());
					final List<OrderBean> dataList = OrderHelper.getOrders(json);
					// Fewer than 10 orders means no further page; a full page of 10 lets the next
					// scroll ask again.
					if (CollectionUtil.isEmpty(dataList) || dataList.size() < 10) {
						isLastPage = true;
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Runs on the UI thread because the adapter reads orders while
							// drawing.
							orders.addAll(dataList);
							isRequesting = false;
							if (!CollectionUtil.isEmpty(orders)) {
								adapter.notifyDataSetChanged();
							}else{
								// Shown when the whole result is still empty after appending, e.g.
								// a new search that found nothing.
								toastLong("当前搜索下面无数据");
							}
						}
					});
				}else{
					// Server refused: clear the busy flag and show the server's message.
					isRequesting = false;
					toastShort(response.getMessage());
				}

			}
		}
	}
	/**
	 * Binds orders to rows: code, item count, total price, status text, address, phone and user
	 * name, plus click handlers for the details and phone actions.
	 */
	class ListAdapter extends BaseAdapter{
		private LayoutInflater mInflate;

		public ListAdapter(Context context) {
			mInflate = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public OrderBean getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final OrderBean orderBean = orders.get(position);
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.layout_order_list_item, null);
				holder = new ViewHolder();
				holder.txt_item_order_id = (TextView) convertView.findViewById(R.id.txt_item_order_id);
				holder.txt_item_order_num = (TextView) convertView.findViewById(R.id.txt_item_order_num);
				holder.txt_item_order_price = (TextView) convertView.findViewById(R.id.txt_item_order_price);

				holder.txt_item_state = (TextView) convertView.findViewById(R.id.txt_item_state);

				holder.txt_order_item_addr = (TextView) convertView.findViewById(R.id.txt_order_item_addr);
				holder.txt_order_item_tel = (TextView) convertView.findViewById(R.id.txt_order_item_tel);
				holder.txt_order_item_user = (TextView) convertView.findViewById(R.id.txt_order_item_user);
				holder.orderItem = (LinearLayout) convertView.findViewById(R.id.orderItem);
				holder.icon_tel = (ImageView) convertView.findViewById(R.id.icon_tel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_item_order_id.setText(orderBean.getCode() + "");
			holder.txt_item_order_num.setText("共" + orderBean.getItems().size() + "件");
			holder.txt_item_order_price.setText(PriceUtil.showPriceYang(orderBean.getTotalPrice()));
			holder.txt_item_state.setText(orderBean.getOrderStatus());

			holder.txt_order_item_addr.setText(orderBean.getAddress());
			holder.txt_order_item_tel.setText(orderBean.getTelephone());
			holder.txt_order_item_user.setText(orderBean.getUserName());

			// Maps the order status to the value passed on and a background colour: 3, 4 and 5
			// give 5 in orange, 6 gives 6 in red, 7 gives 7 in green, and anything else gives 8 in
			// gray; e.g. status 4 sends 5.
			if (orderBean.getStatus() == 3) {
				status =5;
				holder.txt_item_state.setBackgroundResource(R.color.orange_light);
			} else if (orderBean.getStatus() == 4) {
				status =5;
				holder.txt_item_state.setBackgroundResource(R.color.orange_light);
			} else if (orderBean.getStatus() == 5) {
				status =5;
				holder.txt_item_state.setBackgroundResource(R.color.orange_light);
			} else if (orderBean.getStatus() == 6) {
				status =6;
				holder.txt_item_state.setBackgroundResource(R.color.color_red);
			} else if (orderBean.getStatus() == 7) {
				status =7;
				holder.txt_item_state.setBackgroundResource(R.color.color_greens);
			} else {
				status =8;
				holder.txt_item_state.setBackgroundResource(R.color.color_lightgray);
			}
			// keep this row's status for its click handler
			final int itemStatus = status;
			// Opens OrderInfoActivity with the mapped status as "status" and the whole order
			// serialized under "orders".
			holder.orderItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this, OrderInfoActivity.class);
					intent.putExtra("status", itemStatus);
					Bundle bundle = new Bundle();
					bundle.putSerializable("orders", orderBean);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// The phone text and the phone icon both call the same number.
			holder.txt_order_item_tel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callUser(orderBean.getTelephone());
				}
			});
			holder.icon_tel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callUser(orderBean.getTelephone());
				}
			});
			// last row shown: load the next page
			if (position >= orders.size() - 1 && !isRequesting && !isLastPage) {
				// Example: page 1 returned 10 orders, so binding position 9 raises page to 2 and
				// searches again with the current text.
				page++;
				searchOrders();
			}
			return convertView;
		}
		final class ViewHolder {
			public TextView order_item_title;
			public TextView txt_item_order_id;
			public TextView txt_item_order_num;
			public TextView txt_item_order_price;
			public TextView txt_item_state;
			public LinearLayout orderItem;

			public TextView txt_order_item_tel;
			public TextView txt_order_item_addr;
			public TextView txt_order_item_user;
			public ImageView icon_tel;
		}
		
	}
}
