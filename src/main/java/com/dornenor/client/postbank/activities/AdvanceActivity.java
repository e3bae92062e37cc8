/*
 * Shows the shop's current balance, loads its withdrawal history into a list and submits a new
 * withdrawal amount. Each network call builds a Request with the shop's id and credentials from
 * chenApplication. It starts the call through asyInvoke with a progress dialog and stores the
 * Future in indexResponseFuture. The dialog's dismiss listener then reads that Future and updates
 * the screen. RecordListener replaces dataList, which ListAdapter reads on every redraw, and
 * ApplyListener closes the screen when the application succeeds.
 */
package com.dornenor.client.postbank.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.biz.AdvanceInfo;
import com.dornenor.client.postbank.biz.json.AdvanceHelper;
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

/**
 * 商家提现
 * 
 */
public class AdvanceActivity extends BaseActivity{

	private ListView list_adv_record; // 提现记录列表
	private EditText edt_apply_money;// 要提现的金额
	private Button addcart_btn;// 提交申请
	private TextView txt_apply_info;// 消息提示
	private TextView txt_adv_money;// 商家现在的余额
	private ListAdapter adapter;
	private List<AdvanceInfo> dataList;// 列表数据
	/**
	 * Shared by request() and requestAdvance(). Each call overwrites it, and the dismiss listeners
	 * read it when their dialog closes, so they see the Future of the most recent call.
	 */
	private Future<Response> indexResponseFuture; // 处理返回的数据对象，

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_advance);
		list_adv_record = (ListView) findViewById(R.id.list_adv_record);
		edt_apply_money = (EditText) findViewById(R.id.edt_apply_money);
		addcart_btn = (Button) findViewById(R.id.addcart_btn);
		txt_apply_info = (TextView) findViewById(R.id.txt_apply_info);
		txt_adv_money = (TextView) findViewById(R.id.txt_adv_money);
		// The stored money is parsed as an int before it is formatted, so a balance string that is
		// not a whole number throws NumberFormatException here and stops onCreate.
		txt_adv_money.setText(PriceUtil.showPriceYang(Integer.parseInt(
				chenApplication.getShopInfo().getMoney())));
		addcart_btn.setOnClickListener(new View.OnClickListener() {// 申请按钮监听

					@Override
					public void onClick(View v) {
						// Only an empty field is rejected. Any other text, such as "12.5" or
						// "abc", is sent unchanged as applyMoney.
						if(edt_apply_money.getText().toString().length()<1){
							toastLong("请填写提现金额");
							return ;
						}
						requestAdvance();
					}
				});
		init();
	}

	public void init() {
		// The list must exist before the adapter is attached, because getCount calls
		// dataList.size() and would throw on null.
		dataList = CollectionUtil.newArrayList();
		adapter = new ListAdapter(this);
		list_adv_record.setAdapter(adapter);
		request();
	}

	// 获取后台传过来数据
	public void request() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig()
				.getProperty("weidu.advance.record"));
		request.addParameter("storeId", chenApplication.getShopInfo().getId());
		request.addParameter("userName", chenApplication.getShopInfo()
				.getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		Dialog progressDialog = showNewDialog("正在处理网络请求");
		progressDialog.show();
		progressDialog.setOnDismissListener(new RecordListener());
		indexResponseFuture = chenApplication
				.asyInvoke(new NewThreadHelper(progressDialog, request));
	}

	// 请求申请接口
	public void requestAdvance() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig()
				.getProperty("weidu.apply.money"));
		request.addParameter("storeId", chenApplication.getShopInfo().getId());
		request.addParameter("applyMoney", edt_apply_money.getText().toString());
		request.addParameter("userName", chenApplication.getShopInfo()
				.getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		final ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		progress.setOnDismissListener(new ApplyListener());
		indexResponseFuture = chenApplication
				.asyInvoke(new NewThreadHelper(progress, request));

	}

	// 拉取数据监听
	class RecordListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
				return;
			}
			try {
				// get() waits until the task ends. An interrupt or a failure inside the task is
				// only logged and leaves response null, so the same server message as a missing
				// Future is shown.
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
				JSONObject json = JsonUtil.getJsonObject(response.getModel());
				// The field is replaced rather than filled. The adapter reads the field on each
				// call, so notifyDataSetChanged is enough to show the new rows.
				dataList = AdvanceHelper.getAdvanceInfo(json);
				// An empty result leaves the adapter alone and only shows the empty-history text.
				// A response whose isSuccess is false changes nothing on screen.
				if (dataList.size() < 1) {
					txt_apply_info.setText("您暂时还没有提现记录哦");
				}
				if (dataList.size() > 0) {
					adapter.notifyDataSetChanged();
					txt_apply_info.setText("提现记录");
				}
			}
		}
	}

	// 提现申请监听
	class ApplyListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
				return;
			}
			try {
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
			// finish() does not return, so the server message below is shown after both success
			// and failure.
			if (response.isSuccess()) {
				finish();
			}
			toastLong(response.getMessage());
		}

	}

	class ListAdapter extends BaseAdapter {

		public LayoutInflater mInflate;

		public ListAdapter(Context context) {
			mInflate = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows whichever list dataList points to at the moment it is called.
			return dataList.size();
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflate.inflate(
						R.layout.layout_advance_listitem, null);
				holder = new ViewHolder();
				holder.txt_advance_info = (TextView) convertView
						.findViewById(R.id.txt_advance_info);
				holder.txt_advance_money = (TextView) convertView
						.findViewById(R.id.txt_advance_money);
				holder.txt_advance_statu = (TextView) convertView
						.findViewById(R.id.txt_advance_statu);
				holder.txt_advance_time = (TextView) convertView
						.findViewById(R.id.txt_advance_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This uses the same int parsing as the balance: a string such as "100" is formatted
			// by showPriceYang, while a non-integer string throws.
			holder.txt_advance_money.setText(PriceUtil.showPriceYang(Integer
					.parseInt(dataList.get(position).getMoney())));
			String status = dataList.get(position).getStatus();
			holder.txt_advance_statu.setText(status);
			// Every branch sets a color, so a recycled row never keeps the color of the record it
			// showed before. For example, "申请中" gives orange_light, "成功" gives green_light, and
			// any other status gives gray.
			if (status.equals("申请中")) {
				holder.txt_advance_statu.setTextColor(getResources().getColor(
						R.color.orange_light));
			} else if (status.equals("成功")) {
				holder.txt_advance_statu.setTextColor(getResources().getColor(
						R.color.green_light));
			} else {
				holder.txt_advance_statu.setTextColor(getResources().getColor(
						R.color.gray));
			}

			holder.txt_advance_time.setText(dataList.get(position).getDate());
			return convertView;
		}

		class ViewHolder {
			// 提现金额，提现情况、提现信息、时间
			public TextView txt_advance_money;
			public TextView txt_advance_statu;
			public TextView txt_advance_info;
			public TextView txt_advance_time;
		}
	}

}
