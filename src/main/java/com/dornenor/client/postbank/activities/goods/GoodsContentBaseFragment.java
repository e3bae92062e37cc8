/*
 * Shows a shop's goods in a ListView that fills page by page: onResume clears the list and asks
 * for page 1, and each time getView draws the last row it asks for the next page. A row's image
 * opens the editor for that item, and its button sends a show or hide toggle for it through
 * requestDo. That request runs on a worker through NewThreadHelper. When the worker dismisses the
 * progress dialog, ShowListener waits on the stored Future and, on success, drops the item with
 * the remembered itemId. dataItemList is shared by the adapter, the subclasses' paging code and
 * ShowListener.
 */
package com.dornenor.client.postbank.activities.goods;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.EditGoodsActivity;
import com.dornenor.client.postbank.activities.common.BaseFragment;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.androidext.ChenApplication;
import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.PriceUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Base for the paged goods lists. A subclass's request() fetches page `page`, appends it to
 * dataItemList and only then moves `page` on, so a page that failed is asked for again.
 * isRequesting and isLastPage stop a second load while one is running, and any load after the
 * last page.
 */
public abstract class GoodsContentBaseFragment extends BaseFragment {

	protected FrameLayout largeLoadingLayout;

	protected FrameLayout emptyFrameLayout;

	protected View wrapView;

	protected TextView emptyTv;

	protected ProgressBar largeProgressBar;

	protected ListView listView;

	protected ListAdapter listAdapter;

	/**
	 * The page to load next, counted from 1; onResume resets this to 1.
	 */
	protected int page = 1;

	protected boolean isRequesting = false;

	protected List<ItemDO> dataItemList;

	protected Context mContext;

	protected boolean isLastPage = false;

	protected boolean isGoodNetWork;

	protected Button largeRefButton;

	/**
	 * Set by requestDo and read by ShowListener once the dialog is dismissed; it stays null until
	 * the first toggle.
	 */
	private Future<Response> indexResponseFuture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		isGoodNetWork = chenApplication.isGoodNetWork();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		wrapView = inflater.inflate(R.layout.layout_base_goods, container,
				false);
		largeLoadingLayout = (FrameLayout) wrapView
				.findViewById(R.id.large_more_process_framelayout);
		largeProgressBar = (ProgressBar) wrapView.findViewById(R.id.largeloadbar);
		largeRefButton = (Button) wrapView.findViewById(R.id.largeloadref);
		// After a failed load the retry button replaces the progress bar; pressing it swaps them
		// back and tries the same page again.
		largeRefButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setViewGoneBySynchronization(largeRefButton);
				setViewVisibleBySynchronization(largeProgressBar);
				request();
			}
		});
		listView = (ListView) wrapView.findViewById(R.id.my_goods_list);

		emptyFrameLayout = (FrameLayout) wrapView.findViewById(R.id.item_empty_layout);
		emptyTv = (TextView) wrapView.findViewById(R.id.item_empty_tv);
		// A new empty list is made each time the view is created, so onResume's clear and the
		// adapter always work on a non-null list.
		dataItemList = CollectionUtil.newArrayList();
		loadDataList();
		initViewContent();
		return wrapView;
	}

	private void initViewContent() {
		// The list is still empty here unless loadDataList filled it, so the empty layout normally
		// shows until the first page arrives.
		if (CollectionUtil.isEmpty(dataItemList)) {
			setViewGoneBySynchronization(listView);
			setViewVisibleBySynchronization(emptyFrameLayout);
		} else {
			setViewGoneBySynchronization(emptyFrameLayout);
			setViewVisibleBySynchronization(listView);
		}
		listAdapter = new ListAdapter(mContext);
		listView.setAdapter(listAdapter);
	}

	class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (dataItemList == null) ? 0 : dataItemList.size();
		}

		@Override
		public ItemDO getItem(int position) {
			return dataItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder = null;
			// Views are looked up once for each inflated row and cached in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.goods_list_items, null);
				holder = new ViewHolder();
				holder.btn_cancle = (Button) convertView.findViewById(R.id.btn_cancle);
				holder.goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
				holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
				holder.goods_stock = (TextView) convertView.findViewById(R.id.goods_stock);
				holder.goods_title = (TextView) convertView.findViewById(R.id.goods_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Final so the click listeners below use the item drawn at this position.
			final ItemDO item = getItem(position);
			holder.goods_title.setText(item.getTitle().toString());
			holder.goods_price.setText(PriceUtil.showPriceYang(item.getPrice()));
			holder.goods_stock.setText("剩"+item.getStockNum());
			// When getImgs contains a comma, getImg is split on commas and only its last part is
			// shown; for example, a,b,c shows c.
			if(item.getImgs().contains(",")){
				String[] imgs = item.getImg().split(",");
				chenApplication.display(holder.goods_img, imgs[imgs.length-1]);
			}else{
				chenApplication.display(holder.goods_img, item.getImg());
			}

			holder.goods_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,EditGoodsActivity.class);
					intent.putExtra("item",item);
					startActivity(intent);
				}
			});
			// An isShow of 0 gets the btn_down background, and any other value gets btn_up.
			if(item.isShow() == 0){
				holder.btn_cancle.setBackgroundResource(R.drawable.btn_down);
			}else{
				holder.btn_cancle.setBackgroundResource(R.drawable.btn_up);
			}

			// load the next page when the last row is shown and no page is loading
			if (position >= dataItemList.size() - 1 && !isRequesting && !isLastPage) {
				request();
			}
			holder.btn_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new value flips the current one: 0 becomes 1, and anything else becomes
					// 0.
					int isShow = 0;
					if(getItem(position).isShow() == 0){
						isShow = 1;
					}
					// Must be stored before requestDo, since ShowListener uses it to find the row
					// to remove once the request ends.
					itemId = (int)getItem(position).getId();
					requestDo((int)getItem(position).getId(),isShow);
				}
			});


			return convertView;
		}

		final class ViewHolder {
			ImageView goods_img;
			TextView goods_title;
			TextView goods_price;
			TextView goods_stock;
			Button btn_cancle;
		}

	}

	protected abstract void loadDataList();

	protected abstract void request();

	private int itemId;
	/**
	 * Sends a show or hide change for one item, together with the shop's id and credentials. It
	 * then shows a progress dialog that stays up until the worker task dismisses it.
	 */
	public void requestDo(int id,int isShow){
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config
				.getConfig().getProperty("weidu.goods.do"));
		request.addParameter("itemId",id);
		request.addParameter("shopId",chenApplication.getShopInfo().getId());
		request.addParameter("userName", chenApplication.getShopInfo().getUserName());
		request.addParameter("psw",chenApplication.getShopInfo().getPsw());
		request.addParameter("isShow",isShow);



		Dialog progressDialog = showNewDialog("正在处理网络请求");
		progressDialog.show();
		// The listener is attached before the task starts, so the task cannot dismiss the dialog
		// before the listener is in place.
		progressDialog.setOnDismissListener(new ShowListener());
		indexResponseFuture = chenApplication
				.asyInvoke(new NewThreadHelper(progressDialog, request));
	}
	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets paging so every return to the fragment reloads from page 1.
		isRequesting = false;
		isLastPage = false;
		page = 1;
		dataItemList.clear();
		// The first time SaleOutFragment resumes, while the application counter is still 0, its
		// first load waits 2000 ms; later resumes, and all other subclasses, load at once.
		if(this.getClass().getSimpleName().equals("SaleOutFragment")&& ChenApplication.saleoutFragmentNum == 0){
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					request();
				}
			}, 2000);
		}else{
			request();
		}


	}


	/**
	 * Runs when the progress dialog closes, which NewThreadHelper does when its request ends.
	 */
	class ShowListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
				return;
			}
			try {
				// Blocks until the task ends. An interrupt or a failed request leaves response null,
				// which shows the connection toast below.
				response = indexResponseFuture.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			if (response == null) {
				toastShort("无法连接服务器");
				return;
			}

			if (response.isSuccess()) {
				// Removes only the first row whose id matches; with ids 4, 7, 9 and itemId 7, the
				// list becomes 4, 9.
				int size = dataItemList.size();
				for(int i=0;i<size;i++){
					if(dataItemList.get(i).getId() == itemId){
						dataItemList.remove(i);
						break;
					}
				}
				listAdapter.notifyDataSetChanged();
				// The empty layout is shown once the last row is removed.
				if(dataItemList.size() == 0){
					setViewVisibleBySynchronization(emptyFrameLayout);
				}
			} else {
				toastLong(response.getMessage());
			}

		}
	}
}
