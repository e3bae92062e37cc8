/*
 * Shows one order passed in by the launching Intent and lets the shop act on it. onCreate reads
 * the order, and initView binds the views, fills them, and decides which of three button bars is
 * visible from the order's status. Each button sends a request through chenApplication.asyInvoke
 * to the same configured URL. The requests differ only in "type" and in which of two listeners
 * handles the reply. The fields status and pageChanged, set during setup and by the first
 * successful reply, decide whether a later successful "processing" reply swaps the bar or closes
 * the screen.
 */
package com.dornenor.client.postbank.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.adapter.AddGoodsUnitAdapter;
import com.dornenor.client.postbank.activities.adapter.OrderItemAdapter;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.ThreadAid;
import com.dornenor.client.postbank.activities.common.ThreadListener;
import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.biz.OrderBean;
import com.dornenor.client.postbank.common.ActivityCallBrige;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.LvHeightUtil;
import com.dornenor.client.postbank.util.PriceUtil;

import java.util.List;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
	private OrderBean order;
	private TextView orderStatus;
	private TextView orderId;
	private TextView orderTime;
	private TextView orderUserName;
	private TextView orderUserPhone;
	private TextView orderUserAddress;
	private TextView orderUserAddrInfo;
	private TextView orderPayWay;
	private TextView orderPayWayInfo;
	private TextView orderPostTime;
	private TextView orderPostTimeInfo;
	private TextView orderInvoice;
	private TextView orderInvoiceInfo;
	private TextView orderRemarks;
	private TextView orderRemarksInfo;
	private RelativeLayout layoutItem;
	private ListView itemList;
	private List<ItemDO> itemDetail;
	private OrderItemAdapter adapter;
	private TextView deliverFree;
	private TextView deliverFreeInfo;
	private TextView totalPricec;
	private TextView totalPricecInfo;
	private Button setInvalid;
	private Button startProcessing;
	private RelativeLayout layoutButtom;
	private RelativeLayout layoutButtom2;
	private RelativeLayout layoutButtom3;
	private Button setInvalid2;
	private Button startProcessing2;
	private AddGoodsUnitAdapter proAdapter;
	private ListView proList;
	private TextView storesFromMentioning;
	private TextView txt_map;
	private Button finishOrder;
	private Context mContext;
	private ActivityCallBrige mBridge;
	/**
	 * Set to 5 for order statuses 3, 4 and 5, and to 6 for status 6; for any other status it stays
	 * 0, which SetStartProcessing treats as "close on success".
	 */
	private int status;
	/**
	 * Stays 0 until the first successful processing reply for a status-5 order swaps layoutButtom
	 * for layoutButtom2; it is then 1, so the next success closes the screen instead.
	 */
	private int pageChanged = 0;// 判断当前页面时候有更改过页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		mContext = chenApplication.getApplicationContext();
		// 先获取主界面传来的数据
		order = (OrderBean) getIntent().getExtras().getSerializable("orders");
		itemDetail = order.getItems();

		// 初始化控件
		initView();

	}

	public void initView() {

		// 1.标题及订单状态
		orderStatus = (TextView) findViewById(R.id.orderStatus);
		orderId = (TextView) findViewById(R.id.orderId);
		orderTime = (TextView) findViewById(R.id.orderTime);
		// 2.用户信息
		orderUserName = (TextView) findViewById(R.id.orderUserName);
		orderUserPhone = (TextView) findViewById(R.id.orderUserPhone);
		orderUserAddress = (TextView) findViewById(R.id.orderUserAddress);
		orderUserAddrInfo = (TextView) findViewById(R.id.orderUserAddrInfo);
		// 3.支付及发货信息
		orderPayWay = (TextView) findViewById(R.id.orderPayWay);
		orderPayWayInfo = (TextView) findViewById(R.id.orderPayWayInfo);
		orderPostTime = (TextView) findViewById(R.id.orderPostTime);
		orderPostTimeInfo = (TextView) findViewById(R.id.orderPostTimeInfo);
		// 4.开发票及备注
		orderInvoice = (TextView) findViewById(R.id.orderInvoice);
		orderInvoiceInfo = (TextView) findViewById(R.id.orderInvoiceInfo);
		orderRemarks = (TextView) findViewById(R.id.orderRemarks);
		orderRemarksInfo = (TextView) findViewById(R.id.orderRemarksInfo);
		// 5.订单项目
		layoutItem = (RelativeLayout) findViewById(R.id.layoutItem);
		itemList = (ListView) findViewById(R.id.itemList);
		// 6.配送费用
		deliverFree = (TextView) findViewById(R.id.deliverFree);
		deliverFreeInfo = (TextView) findViewById(R.id.deliverFreeInfo);
		totalPricec = (TextView) findViewById(R.id.totalPricec);
		totalPricecInfo = (TextView) findViewById(R.id.totalPricecInfo);
		txt_map = (TextView) findViewById(R.id.txt_map);
		storesFromMentioning = (TextView) findViewById(R.id.storesFromMentioning);

		startProcessing = (Button) findViewById(R.id.startProcessing);
		setInvalid = (Button) findViewById(R.id.setInvalid);

		setInvalid2 = (Button) findViewById(R.id.setInvalid2);
		startProcessing2 = (Button) findViewById(R.id.startProcessing2);
		layoutButtom = (RelativeLayout) findViewById(R.id.layoutButtom);
		layoutButtom2 = (RelativeLayout) findViewById(R.id.layoutButtom2);
		layoutButtom3 = (RelativeLayout) findViewById(R.id.layoutButtom3);
		finishOrder = (Button) findViewById(R.id.finishOrder);
		// Statuses 3, 4 and 5 produce the same pending display with layoutButtom, 6 shows
		// layoutButtom2, and 7 shows layoutButtom3. Any other value, including 0, hides all three
		// bars and shows the completed label.
		if (order.getStatus() == 3) {
			status = 5;
			setViewGoneBySynchronization(layoutButtom2);
			setViewVisibleBySynchronization(layoutButtom);
			setViewGoneBySynchronization(layoutButtom3);
			orderStatus.setText("待处理");
			orderStatus.setBackgroundResource(R.color.orange_light);
		} else if (order.getStatus() == 4) {
			status = 5;
			setViewGoneBySynchronization(layoutButtom2);
			setViewVisibleBySynchronization(layoutButtom);
			setViewGoneBySynchronization(layoutButtom3);
			orderStatus.setText("待处理");
			orderStatus.setBackgroundResource(R.color.orange_light);
		} else if (order.getStatus() == 5) {
			status = 5;
			setViewGoneBySynchronization(layoutButtom2);
			setViewVisibleBySynchronization(layoutButtom);
			setViewGoneBySynchronization(layoutButtom3);
			orderStatus.setText("待处理");
			orderStatus.setBackgroundResource(R.color.orange_light);
		} else if (order.getStatus() == 6) {
			status = 6;
			orderStatus.setText("待发货");
			setViewGoneBySynchronization(layoutButtom);
			setViewGoneBySynchronization(layoutButtom3);
			setViewVisibleBySynchronization(layoutButtom2);
			orderStatus.setBackgroundResource(R.color.color_red);
		} else if (order.getStatus() == 7) {
			// status is not assigned here, so it keeps its default 0.
			orderStatus.setText("已发货");
			setViewGoneBySynchronization(layoutButtom);
			setViewGoneBySynchronization(layoutButtom2);
			setViewVisibleBySynchronization(layoutButtom3);
			orderStatus.setBackgroundResource(R.color.color_greens);
		} else {
			orderStatus.setText("已完成");
			setViewGoneBySynchronization(layoutButtom);
			setViewGoneBySynchronization(layoutButtom2);
			setViewGoneBySynchronization(layoutButtom3);
			orderStatus.setBackgroundResource(R.color.color_lightgray);

		}
		orderId.setText(order.getCode());
		orderTime.setText("下单时间：" + order.getGmtCreateTime());

		// 2.用户信息
		orderUserName.setText(order.getUserName());
		orderUserPhone.setText(order.getTelephone());

		// 3.支付及发货
		if (order.getPayway() == 1) {
			orderPayWayInfo.setText("货到付款");
			orderPayWayInfo.setTextColor(getResources()
					.getColor(R.color.gray_deep));
		} else {
			orderPayWayInfo.setText("已支付");
			orderPayWayInfo.setTextColor(getResources().getColor(R.color.red));
		}

		// equals is called on the returned value, so sendTimeInfo must be non-null, as must
		// invoiceTitle and note below; the literal value keeps the gray colour, and anything else
		// is shown in red.
		if (order.getSendTimeInfo().equals("立即送出")) {
			orderPostTimeInfo.setText("立即送出");
			orderPostTimeInfo.setTextColor(getResources().getColor(
					R.color.gray_deep));
		} else {
			orderPostTimeInfo.setText(order.getSendTimeInfo());
			orderPostTimeInfo.setTextColor(getResources().getColor(
					R.color.red));
		}

		// 4.收货地址
		if (order.getPostWay() == 1) {
			setViewGoneBySynchronization(orderUserAddress);
			setViewGoneBySynchronization(orderUserAddrInfo);
			setViewVisibleBySynchronization(storesFromMentioning);
			storesFromMentioning.setText("门店自提");
			storesFromMentioning
					.setTextColor(getResources().getColor(R.color.red));
		} else {
			setViewGoneBySynchronization(storesFromMentioning);
			setViewVisibleBySynchronization(orderUserAddress);
			setViewVisibleBySynchronization(orderUserAddrInfo);
			orderUserAddrInfo.setText(order.getAddress());
		}

		// 5.发票
		if (order.getInvoiceTitle().equals("")) {
			setViewGoneBySynchronization(orderInvoice);
			setViewGoneBySynchronization(orderInvoiceInfo);
		} else {
			setViewVisibleBySynchronization(orderInvoice);
			setViewVisibleBySynchronization(orderInvoiceInfo);
			orderInvoiceInfo.setText(order.getInvoiceTitle());
		}

		// 6.备注
		if (order.getNote().equals(",") || order.getNote().equals("")) {
			setViewGoneBySynchronization(orderRemarks);
			setViewGoneBySynchronization(orderRemarksInfo);
		} else {
			setViewVisibleBySynchronization(orderRemarks);
			setViewVisibleBySynchronization(orderRemarksInfo);
			orderRemarksInfo.setText(order.getNote());
		}

		// 6.订单项目
		adapter = new OrderItemAdapter(this, itemDetail);
		itemList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Runs after the adapter is attached so the list height can be computed from its rows.
		LvHeightUtil.setListViewHeightBasedOnChildren(itemList);

		// 7.费用
		if (order.getLogisticsMoney() == 0) {
			setViewGoneBySynchronization(deliverFreeInfo);
			setViewGoneBySynchronization(deliverFree);
		} else {
			setViewVisibleBySynchronization(deliverFreeInfo);
			setViewVisibleBySynchronization(deliverFree);
			deliverFreeInfo.setText(order.getLogisticsMoneyStr());
		}
		totalPricecInfo.setText(PriceUtil.showPriceYang(order.getTotalPrice()));
		// 6.按钮设置
		setInvalid.setOnClickListener(this);
		startProcessing.setOnClickListener(this);
		setInvalid2.setOnClickListener(this);
		startProcessing2.setOnClickListener(this);
		finishOrder.setOnClickListener(this);
		txt_map.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// finishOrder is routed to clickSetInvalid2, so it sends the same type-1 request as
		// setInvalid2.
		switch (v.getId()) {

		case R.id.txt_map:// 点击到地图上去
			clickToMap();
			break;
		case R.id.setInvalid:
			clickSetInvalid();
			break;
		case R.id.startProcessing:
			clickStartProcessing();
			break;
		case R.id.setInvalid2:
			clickSetInvalid2();
			break;
		case R.id.startProcessing2:
			clickStartProcessing2();
			break;
		case R.id.finishOrder:
			clickSetInvalid2();
			break;

		}

	}

	public void clickToMap() {
		if (order.getPostWay() == 1) {// 门店自提
			toastShort("该用户门店自提，没有地址信息");
		} else {
			// A coordinate of exactly 0 in either field counts as missing. For example, lat 31.2
			// with lng 0 gives the toast and does not open the map.
			if (order.getLat() != 0 && order.getLng() != 0) {

				Intent intent = new Intent(OrderInfoActivity.this,
						ShowAddrOnMapActivity.class);
				intent.putExtra("address", order.getAddress());
				intent.putExtra("username", order.getUserName());
				intent.putExtra("telephone", order.getTelephone());
				intent.putExtra("lat", order.getLat());
				intent.putExtra("lng", order.getLng());
				startActivity(intent);
			} else {
				toastLong("在地图上无法显示该地址所在区域");
			}
		}
	}

	/**
	 * Sends type 2 with the shop's userName and psw and the order id as "ids". SetInvalidListener
	 * closes the screen on success.
	 */
	public void clickSetInvalid() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Config config = Config.getConfig();
		Request request = remoteManager.createQueryRequest(config
				.getProperty("weidu.startprocessing.order.url"));
		request.addParameter("userName", chenApplication.getShopInfo()
				.getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		request.addParameter("ids", order.getOrderId());
		request.addParameter("type", 2);
		chenApplication.asyInvoke(new ThreadAid(new SetInvalidListener(),
				request));

	}

	/**
	 * Same request as clickSetInvalid but with type 3, handled by SetStartProcessing, so the
	 * result depends on status and pageChanged.
	 */
	public void clickStartProcessing() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Config config = Config.getConfig();
		Request request = remoteManager.createQueryRequest(config
				.getProperty("weidu.startprocessing.order.url"));
		request.addParameter("userName", chenApplication.getShopInfo()
				.getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		request.addParameter("ids", order.getOrderId());
		request.addParameter("type", 3);
		chenApplication.asyInvoke(new ThreadAid(new SetStartProcessing(),
				request));

	}

	/**
	 * Type 1, also reached from finishOrder, with the reply handled by SetInvalidListener.
	 */
	public void clickSetInvalid2() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Config config = Config.getConfig();
		Request request = remoteManager.createQueryRequest(config
				.getProperty("weidu.startprocessing.order.url"));
		request.addParameter("userName", chenApplication.getShopInfo()
				.getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		request.addParameter("ids", order.getOrderId());
		request.addParameter("type", 1);
		chenApplication.asyInvoke(new ThreadAid(new SetInvalidListener(),
				request));
	}

	/**
	 * Type 0 with SetStartProcessing. Because status is then 5 or 6, a success either moves a
	 * status-5 screen along a second time or closes it.
	 */
	public void clickStartProcessing2() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Config config = Config.getConfig();
		Request request = remoteManager.createQueryRequest(config
				.getProperty("weidu.startprocessing.order.url"));
		request.addParameter("userName", chenApplication.getShopInfo()
				.getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		request.addParameter("ids", order.getOrderId());
		request.addParameter("type", 0);
		chenApplication.asyInvoke(new ThreadAid(new SetStartProcessing(),
				request));
	}

	/**
	 * Closes the screen and raises chenApplication.isResume, the same flag both listeners set when
	 * they close it on success.
	 */
	public void onFinish(View view) {
		finish();
		chenApplication.isResume = true;
	}

	/**
	 * Handles replies for the type 1 and 2 requests. A null response is reported as a network
	 * failure. On success the screen closes, isResume is raised and the server message is shown.
	 * On failure only the message is shown and the screen stays open.
	 */
	class SetInvalidListener implements ThreadListener {

		@Override
		public void onPostExecute(final Response response) {
			// Every UI change is posted with runOnUiThread, so this callback does not depend on
			// which thread asyInvoke uses to deliver it.
			if (response == null) {
				runOnUiThread(new Runnable() {
					public void run() {
						toastShort("网络请求失败，请重新刷新");
					}

				});
			} else {
				if (response.isSuccess()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
							chenApplication.isResume = true;
							toastLong(response.getMessage());
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toastLong(response.getMessage());
						}
					});
				}
			}
		}

	}

	/**
	 * Handles replies for the type 3 and 0 requests. Null and failed responses are reported the
	 * same way as in SetInvalidListener. On success searchResume is always raised before the
	 * status check.
	 */
	class SetStartProcessing implements ThreadListener {

		@Override
		public void onPostExecute(final Response response) {
			if (response == null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						toastShort("网络请求失败，请重新刷新");
					}
				});
			} else {
				if (response.isSuccess()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							chenApplication.searchResume = true;
							// Trace for a status-5 order: the first success hides layoutButtom,
							// shows layoutButtom2 and sets pageChanged to 1 while the screen stays
							// open. A second success then reaches finish(). A status-6 or status-0
							// order closes on its first success.
							if (status == 5) {
								if (pageChanged == 0) {
									setViewGoneBySynchronization(layoutButtom);
									setViewVisibleBySynchronization(layoutButtom2);
									pageChanged = 1;

								} else {
									finish();
									chenApplication.isResume = true;
								}
							} else {
								finish();
								chenApplication.isResume = true;

							}
							// Shown in every success branch, whether the bar was swapped or
							// finish() was called.
							toastLong(response.getMessage());
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toastLong(response.getMessage());
						}
					});
				}
			}
		}
	}
}
