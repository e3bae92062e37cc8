/*
 * Pages through the current shop's goods list, ten items at a time. request() returns early while
 * a call is pending or after the last page. Otherwise it shows the loading layout and builds a
 * query carrying the page number and the shop's id and credentials. It hands the query to the
 * application's async invoker. ReportListener handles the reply: it appends items, advances the
 * page and creates or refreshes the adapter on the UI thread. The two classes share the base
 * fragment's state: isRequesting, isLastPage, page, dataItemList and listAdapter.
 */
package com.dornenor.client.postbank.activities.goods;

import com.dornenor.client.postbank.activities.common.ThreadAid;
import com.dornenor.client.postbank.activities.common.ThreadListener;
import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.biz.json.ItemHelper;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class StockFragment extends GoodsContentBaseFragment{

	@Override
	protected void loadDataList() {
	}
	
	@Override
	public void request() {
		// Blocks overlapping calls; every branch of ReportListener.onPostExecute clears the flag
		// again.
		if(isRequesting) {
			return ;
		}
		if(isLastPage) {
			return ;
		}
		isRequesting = true;
		setViewVisibleBySynchronization(largeLoadingLayout);
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.goods.list"));
		request.addParameter("page", page);
		request.addParameter("storeId", chenApplication.getShopInfo().getId());
		request.addParameter("type", 3);
		request.addParameter("userName", chenApplication.getShopInfo().getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		
		// ThreadAid carries both the request and the listener, so the reply reaches
		// ReportListener.onPostExecute.
		chenApplication.asyInvoke(new ThreadAid(new ReportListener(), request));
	}

	class ReportListener implements ThreadListener {

		@Override
		public void onPostExecute(Response response) {
			// A null response is handled as a network failure: the spinner is swapped for the
			// refresh button and page stays unchanged.
			if(response == null) {
				isRequesting = false ;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setViewGoneBySynchronization(largeProgressBar);
						setViewVisibleBySynchronization(largeRefButton);
						toastShort("网络请求失败，请重新刷新");
					}});
				
			}else if(response.isSuccess()){
				final JSONObject obj = JsonUtil.getJsonObject(response.getModel());
				final List<ItemDO> list = ItemHelper.getItems(obj);
				// A page size of ten is assumed: a page of, say, 7 items or of none marks the last
				// page, so later request() calls return at once.
				if(CollectionUtil.isEmpty(list)||list.size()<10){
					isLastPage = true;
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only an empty first page switches straight to the empty view.
						if(CollectionUtil.isEmpty(list)&&page==0){
							setViewGoneBySynchronization(largeProgressBar);
							setViewVisibleBySynchronization(emptyFrameLayout);
						}
						dataItemList.addAll(list);
						// The page advances even when the page was empty, so the next request asks
						// for the following page.
						page++;
						// Cleared only here, after items are appended and page incremented, so a
						// new request cannot reuse the old page number.
						isRequesting = false;
						if(CollectionUtil.isEmpty(dataItemList)) {
							setViewVisibleBySynchronization(emptyFrameLayout);
							setViewGoneBySynchronization(largeLoadingLayout);
						}else{
							setViewGoneBySynchronization(emptyFrameLayout);
							// The adapter is created on the first non-empty result; later pages
							// only notify it.
							if(listAdapter!=null){
								listAdapter.notifyDataSetChanged();
							}else{
								listAdapter = new ListAdapter(mContext);
								listView.setAdapter(listAdapter);
							}
							setViewGoneBySynchronization(largeLoadingLayout);
							setViewVisibleBySynchronization(listView);
						}
					}});
			}else {
				// On a server-reported failure its message is shown and page is not advanced, so
				// the next request retries the same page.
				isRequesting = false;
				toastShort(response.getMessage());
				setViewGoneBySynchronization(largeLoadingLayout);
				setViewVisibleBySynchronization(emptyFrameLayout);
			}
		}
	}

}
