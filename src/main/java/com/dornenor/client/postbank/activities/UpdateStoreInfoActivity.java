/*
 * Edits one field of the current shop, chosen by the integer "updateType" extra: 2 name, 3
 * free-shipping amount, 4 flat delivery fee, 5 phone, 7 opening hours, 9 address, 11 delivery
 * time. onCreate fills either the text field or, for type 7, two time labels from the shop held by
 * chenApplication. The submit button validates the input, writes it into shopDo and calls request,
 * which posts it asynchronously. EditReportListener stores shopDo back and closes the screen on
 * success, while MyDialog writes a picked time into the start or end label.
 */
package com.dornenor.client.postbank.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.ThreadAid;
import com.dornenor.client.postbank.activities.common.ThreadListener;
import com.dornenor.client.postbank.biz.ShopDO;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.StringUtil;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 店铺信息修改界面
 * 
 */
public class UpdateStoreInfoActivity extends BaseActivity {

	// 送达时间，配送费，运营时间，起送价

	private TextView shopTitleTxt;
	private EditText info;
	private Button info_submit;
	private ShopDO shopDo;
	private TextView edt_start, edt_end;
	private RelativeLayout chooseLayout;
	private MyDialog myDialog;
	/**
	 * Which field is edited. It is read once in onCreate and compared again by the submit
	 * listener, so one value picks both the initial display and the validation.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_store_info);
		// A missing extra gives 0, which matches none of the branches below: the text field is
		// shown empty, the title is not set and submit does nothing.
		type = this.getIntent().getIntExtra("updateType", 0);
		shopDo = chenApplication.getShopInfo();
		shopTitleTxt = (TextView) findViewById(R.id.shopTitleTxt);
		info = (EditText) findViewById(R.id.info);
		info_submit = (Button) findViewById(R.id.info_submit);
		chooseLayout = (RelativeLayout) findViewById(R.id.chooseLayout);
		edt_start = (TextView) findViewById(R.id.edt_start);
		edt_end = (TextView) findViewById(R.id.edt_end);

		// Only type 7 uses the two time labels; every other type edits through the single text
		// field.
		if (type == 7) {
			setViewGoneBySynchronization(info);
			setViewVisibleBySynchronization(chooseLayout);
		} else {
			setViewGoneBySynchronization(chooseLayout);
			setViewVisibleBySynchronization(info);
		}

		if (type == 2) {// 店铺名称
			shopTitleTxt.setText("修改店铺名称");
			info.setText(shopDo.getName());
		} else if (type == 3) {// 包邮金额
			shopTitleTxt.setText("修改包邮金额");
			// Amounts are kept in hundredths, so a stored 1250 is shown as 12.5; the float
			// division keeps the fraction.
			info.setText(shopDo.getMinPrice() / 100.0f + "");
		} else if (type == 4) {// 统一运费
			shopTitleTxt.setText("修改统一运费");
			info.setText(shopDo.getDeliverFee() / 100.0f + "");
		} else if (type == 5) {// 电话
			shopTitleTxt.setText("修改联系电话");
			info.setText(shopDo.getTelephone());
		} else if( type == 7) {//营业时间
			shopTitleTxt.setText("修改营业时间");
			String times = shopDo.getOpenTime();
			if(StringUtil.isNotEmpty(times) && times.contains("~")) {
				// Opening time is stored as start~end, e.g. "8:30~21:0" fills the labels with
				// "8:30" and "21:0".
				String[] parts = times.split("~");
				edt_start.setText(parts[0]);
				edt_end.setText(parts[1]);
			}
		} else if(type == 9) {//门店地址
			shopTitleTxt.setText("修改门店地址");
			info.setText(shopDo.getAddress());
		} else if(type == 11) {//送达时效
			shopTitleTxt.setText("修改送达时效");
			info.setText(shopDo.getDeliverAverageTime()+"");
		} 

		info_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type == 2) {//店铺名称
					String str = info.getText().toString();
					// Any non-empty text is accepted as a name. shopDo is changed before the
					// server answers and is only handed back to chenApplication on success.
					if(StringUtil.isNotEmpty(str)) {
						shopDo.setName(str);
						request(2, str);
					} else {
						toastShort("请输入你的店铺名称！");
					}
					
				} else if(type == 3) {//包邮金额
					String str = info.getText().toString();
					if(StringUtil.isNotEmpty(str)) {
						// Needs at least one digit on each side of an optional dot and at least
						// one non-zero digit: "12.5", "0.5" and "5.0" pass, while "0", "0.0",
						// ".5", "5." and "-3" are rejected.
						String regex = "^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$";
						Pattern p = Pattern.compile(regex);
						Matcher m = p.matcher(str);
						if (m.matches()) {
							float money = Float.parseFloat(str);
							// Stored in whole hundredths, so "12.5" becomes 1250.0. The server is
							// sent the undivided value again, "12.5".
							money = Math.round(money * 100);
							shopDo.setMinPrice(money);
							request(3, (money / 100.0f) + "");
						} else {
							toastShort("请输入正数！");
						}
					} else {
						toastShort("请输入包邮金额！");
					}
				} else if(type == 4 ) {//统一运费
					String str = info.getText().toString();
					if(StringUtil.isNotEmpty(str)) {
						// Same positive-number rule as the free-shipping amount.
						String regex = "^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$";
						Pattern p = Pattern.compile(regex);
						Matcher m = p.matcher(str);
						if (m.matches()) {
							float money = Float.parseFloat(str);
							// E.g. "3.456" gives 345.6, rounds to 346 and is sent as "3.46".
							money = Math.round(money * 100);
							shopDo.setDeliverFee(money);
							request(4, (money / 100.0f) + "");
						} else {
							toastShort("请输入正数！");
						}
					} else {
						toastShort("请输入统一运费！");
					}
				} else if(type == 5) {//联系电话
					String str = info.getText().toString();
					if(StringUtil.isNotEmpty(str)) {	
							String regex;
							// Accepts an 11-digit number, a 7 or 8 digit local number, or one with
							// a 3 or 4 digit area code and a hyphen, each optionally followed by a
							// hyphen and a 1 to 4 digit extension: "13800000000", "010-12345678"
							// and "0755-1234567-12" pass, "12345" does not.
							regex = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})"
									+ "-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}"
									+ "|\\d{2}|\\d{1}))$)";
						Pattern p = Pattern.compile(regex);
						Matcher m = p.matcher(str);
						if (m.matches()) {
							shopDo.setTelephone(str);
							request(5, str);

						} else {
							toastShort("请输入有效的联系方式");
						}
					} else {
						toastShort("请输入联系电话！");
					}
				} else if(type == 7) {//营业时间
					shopTitleTxt.setText("修改营业时间");
					String endTime = edt_end.getText().toString();
					String startTime = edt_start.getText().toString();
					// The start label is checked first, so when both are empty only the start-time
					// message appears.
					if(StringUtil.isNotEmpty(startTime)) {
						if(StringUtil.isNotEmpty(endTime)) {
							// Joined with "~", the separator onCreate splits on when the screen is
							// opened again.
							String times = startTime + "~" + endTime;
							shopDo.setOpenTime(times);
							request(7, times);
						} else {
							toastShort("结束时间不能为空");
						}
						
					} else {
						toastShort("开始时间不能为空");
					}
					
					
				} else if(type == 9) {//门店地址
					String str = info.getText().toString();
					if(StringUtil.isNotEmpty(str)) {
						shopDo.setAddress(str);
						request(9, str);
					} else {
						toastShort("请输入门店地址！");
					}
				} else if(type == 11) {//送达时效
					String str = info.getText().toString();
					if(StringUtil.isNotEmpty(str)) {
						// A positive integer of up to nine digits without leading zeros, so that it
						// fits an int, optionally prefixed by "+", a sign that Integer.parseInt accepts.
						String regex = "^\\+?[1-9][0-9]{0,8}$";
						Pattern p = Pattern.compile(regex);
						Matcher m = p.matcher(str);
						if (m.matches()) {
							shopDo.setDeliverAverageTime(Integer.parseInt(str));
							// The raw text is sent, so "+30" reaches the server with its sign
							// while shopDo holds 30.
							request(11, str);
						} else {
							toastShort("请输入非零的正整数！");
						}
					} else {
						toastShort("请输入送达时效！");
					}
				}
			}
		});

		edt_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap and kept in myDialog, which its confirm button
				// later cancels; 1 marks the start label.
				myDialog = new MyDialog(1, UpdateStoreInfoActivity.this,
						R.style.CustomDialog, "请选择营业时间");
				myDialog.show();
			}
		});

		edt_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 2 marks the end label; MyDialog treats any type other than 1 this way.
				myDialog = new MyDialog(2, UpdateStoreInfoActivity.this,
						R.style.CustomDialog, "请选择营业时间");
				myDialog.show();
			}
		});

	}

	/**
	 * 提交店铺信息修改，key 为修改项类型，value 为新值
	 */
	public void request(final int key, final String value) {
		// Posts the shop's id, userName and psw with the key and value to the URL configured under
		// "weidu.shop.edit". The call returns at once and the outcome reaches EditReportListener.
		// The key 1 branch and the other branch build identical requests.
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		if (key == 1 ) {
			Request request = remoteManager
					.createPostRequest(Config.getConfig().getProperty(
							"weidu.shop.edit"));

			// Id and credentials are read from chenApplication.getShopInfo() at send time.
			request.addParameter("shopId", chenApplication.getShopInfo().getId());
			request.addParameter("key", key);
			request.addParameter("userName", chenApplication.getShopInfo()
					.getUserName());
			request.addParameter("psw", chenApplication.getShopInfo().getPsw());
			// If the value starts with "¥", that sign is dropped, so "¥12.5" is sent as
			// "12.5".
			request.addParameter("value", value.startsWith("¥") ? value.substring(1, value.length()) : value);
			// ThreadAid pairs the request with a fresh listener, so each submit gets its own
			// callback.
			chenApplication.asyInvoke(new ThreadAid(new EditReportListener(),
					request));
		} else {
			Request request = remoteManager
					.createPostRequest(Config.getConfig().getProperty(
							"weidu.shop.edit"));
			request.addParameter("shopId", chenApplication.getShopInfo().getId());
			request.addParameter("key", key);
			request.addParameter("userName", chenApplication.getShopInfo()
					.getUserName());
			request.addParameter("psw", chenApplication.getShopInfo().getPsw());
			request.addParameter("value", value.startsWith("¥") ? value.substring(1, value.length()) : value);
			chenApplication.asyInvoke(new ThreadAid(new EditReportListener(),
					request));
		}

	}

	/* 店铺信息修改结果监听器 */
	class EditReportListener implements ThreadListener {

		@Override
		public void onPostExecute(Response response) {
			// A null response counts as a network failure; the toast is posted through
			// runOnUiThread so it is shown from the UI thread.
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
							// Only here is the edited shopDo stored back before the screen closes.
							chenApplication.setShopInfo(shopDo);
							UpdateStoreInfoActivity.this.finish();
						}
					});
				} else {
					// On a failed response the server's message is shown and the screen stays open
					// for another try.
					toastLong(response.getMessage());
				}
			}
		}
	}

	/**
	 * Time-picker dialog for the opening-hours labels; type 1 writes to edt_start, any other value
	 * to edt_end.
	 */
	class MyDialog extends Dialog {

		private Context context;

		private String title;
		
		/**
		 * Set only by the four-argument constructor; with the one-argument constructor it stays 0
		 * and the title stays null.
		 */
		private int type;

		public MyDialog(Context context) {
			super(context);
		}

		public MyDialog(int type, Context context, int themeResId, String title) {
			super(context, themeResId);
			this.context = context;
			this.title = title;
			this.type = type;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.choose_opentime);
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// Width is 80% of the display width, e.g. 864 pixels on a 1080-pixel-wide screen;
			// height follows the content.
			params.width = (int) (window.getWindowManager().getDefaultDisplay()
					.getWidth() * 0.8);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);

			// 标题
			TextView dialog_title = (TextView) findViewById(R.id.txt_dialog_title);
			dialog_title.setText(title);

			// 确认
			TextView sure = (TextView) findViewById(R.id.sure);
			final TimePicker pro_time = (TimePicker) findViewById(R.id.pro_time);
			pro_time.setEnabled(true);
			pro_time.setIs24HourView(true);
			// The picker starts at the current time in 24-hour mode, not at the label's existing
			// value.
			Calendar calendar = Calendar.getInstance(); // 以系统当前时间作为基准

			int hour = calendar.get(Calendar.HOUR_OF_DAY); // 获取系统小时
			int minute = calendar.get(Calendar.MINUTE); // 获取系统分钟
			pro_time.setCurrentHour(hour); // 设置小时
			pro_time.setCurrentMinute(minute); // 设置分钟

			pro_time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay,
						int minute) {
					pro_time.setCurrentHour(hourOfDay);
					pro_time.setCurrentMinute(minute);
				}
			});

			sure.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type == 1) {
						// Hour and minute are joined without zero padding, so 9:05 is written as
						// "9:5".
						edt_start.setText(pro_time.getCurrentHour() + ":"
								+ pro_time.getCurrentMinute());
					} else {
						edt_end.setText(pro_time.getCurrentHour() + ":"
								+ pro_time.getCurrentMinute());
					}
					// Cancels through the activity's myDialog field, which refers to this dialog
					// because each tap on a label replaces it.
					myDialog.cancel();
				}
			});


		}

	}

}
