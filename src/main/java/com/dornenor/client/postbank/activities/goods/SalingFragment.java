/*
 * Loads the type 1 goods list page by page into the base fragment's shared list, following the
 * base class's paging guards. Replies are handled by ReportListener when they return.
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

public class SalingFragment extends GoodsContentBaseFragment {
	
	@Override
	protected void loadDataList() {
	}
	@Override
	public void request() {
		// Returns at once while a page is loading or after the last page.
		if (isRequesting || isLastPage) {
			return;
		}
		// Set before the request is sent, so a second getView on the last row cannot start another
		// load.
		isRequesting = true;
		setViewVisibleBySynchronization(largeLoadingLayout);
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config
				.getConfig().getProperty("weidu.goods.list"));
		request.addParameter("page",page);
		request.addParameter("storeId", chenApplication.getShopInfo().getId());
		request.addParameter("type",1);
		request.addParameter("userName",chenApplication.getShopInfo().getUserName());
		request.addParameter("psw",chenApplication.getShopInfo().getPsw());
		// The request runs off the UI thread, and ReportListener is handed its Response.
		chenApplication.asyInvoke(new ThreadAid(new ReportListener(),request));
	}
	class ReportListener implements ThreadListener {

		@Override
		public void onPostExecute(Response response) {
			if (response == null) {
				// Clearing isRequesting lets a later request() try again.
				isRequesting = false;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the progress bar gives way to the retry button; the large loading
						// layout stays shown.
						setViewGoneBySynchronization(largeProgressBar);
						setViewVisibleBySynchronization(largeRefButton);
						toastShort("网络请求失败，请重新刷新");
					}
				});
			} else {
				if (response.isSuccess()) {
					JSONObject obj = JsonUtil.getJsonObject(response.getModel());
					final List<ItemDO> list = ItemHelper.getItems(obj);
					// Fewer than 10 items, or none, marks this as the last page, so a 7-item page
					// stops further loads.
					if (CollectionUtil.isEmpty(list) || list.size() < 10) {
						isLastPage = true;
					}
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (CollectionUtil.isEmpty(list) && page == 0) {
								setViewGoneBySynchronization(largeProgressBar);
								setViewVisibleBySynchronization(emptyFrameLayout);
							}
							// Done on the UI thread, where the adapter reads dataItemList, before
							// isRequesting is cleared so no new load can overlap.
							dataItemList.addAll(list);
							page++;
							isRequesting = false;
							if (CollectionUtil.isEmpty(dataItemList)) {
								setViewVisibleBySynchronization(emptyFrameLayout);
								setViewGoneBySynchronization(largeLoadingLayout);
							} else {
								setViewGoneBySynchronization(emptyFrameLayout);
								listAdapter.notifyDataSetChanged();
								setViewGoneBySynchronization(largeLoadingLayout);
								setViewVisibleBySynchronization(listView);
							}
						}
					});
				} else {
					// The server's message is shown as a toast, the loading layout is hidden and
					// the empty layout is shown.
					isRequesting = false;
					toastShort(response.getMessage());
					setViewGoneBySynchronization(largeLoadingLayout);
					setViewVisibleBySynchronization(emptyFrameLayout);
				}
			}
		}
	}
}
