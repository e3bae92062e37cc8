/*
 * Lets a shop edit its notice text. The field is prefilled from the shop info held by the
 * application. The submit button rejects empty text; otherwise it posts the text as a shop edit
 * with key 12. The request runs through ThreadAid, which passes its result to EditReportListener.
 * On success that listener stores the submitted text back into the shop info and closes the
 * screen. noticeStr carries the text from the click to the listener.
 */
package com.dornenor.client.postbank.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import java.util.concurrent.Future;

public class ShopNoticeActivity extends BaseActivity {
	private ShopDO shopDo;

	private Future<Response> indexResponseFuture;
	private EditText addNotice;
	/**
	 * Text read at the moment of submitting; the success handler saves this value, not whatever
	 * the field holds later.
	 */
	private String noticeStr;
	private Button notice_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_notice);

		addNotice = (EditText) findViewById(R.id.addNotice); // 商家公告
		notice_submit = (Button) findViewById(R.id.notice_submit); // 提交
		shopDo = this.chenApplication.getShopInfo();
		if (StringUtil.isNotEmpty(shopDo.getShopNotice())) {
			addNotice.setText(shopDo.getShopNotice());
		}

		notice_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeStr = addNotice.getText().toString();

				// Whitespace-only text passes this check and is sent.
				if (noticeStr == null || "".equals(noticeStr)) {
					toastShort("商家公告不能为空！");
				} else {
					requestAddShopNotice(12, noticeStr);
				}
			}
		});
	}

	/**
	 * 编辑商家信息 key 12-商家公告；以 POST 方式提交
	 */
	public void requestAddShopNotice(int key, String value) {
		// Posts shopId, key, account, password and the value to the shop-edit URL, with the
		// response routed to EditReportListener.
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		if (key == 1) {
			Request request = remoteManager.createPostRequest(Config
					.getConfig().getProperty("weidu.shop.edit"));
			request.addParameter("shopId", chenApplication.getShopInfo()
					.getId());
			request.addParameter("key", key);
			// 商家账号
			request.addParameter("userName", chenApplication
					.getShopInfo().getUserName());
			// 商家密码
			request.addParameter("psw",
					chenApplication.getShopInfo().getPsw());
			// A leading "¥" is stripped, e.g. "¥20" is sent as "20"; any other text is sent
			// unchanged.
			request.addParameter("value",
					value.startsWith("¥") ? value.substring(1, value.length())
							: value);
			chenApplication.asyInvoke(new ThreadAid(new EditReportListener(), request));
		} else {
			Request request = remoteManager.createPostRequest(Config
					.getConfig().getProperty("weidu.shop.edit"));
			request.addParameter("shopId", chenApplication.getShopInfo()
					.getId());
			request.addParameter("key", key);
			// 商家账号
			request.addParameter("userName", chenApplication
					.getShopInfo().getUserName());
			// 商家密码
			request.addParameter("psw",
					chenApplication.getShopInfo().getPsw());
			request.addParameter("value",
					value.startsWith("¥") ? value.substring(1, value.length())
							: value);
			chenApplication.asyInvoke(new ThreadAid(new EditReportListener(), request));
		}
	}

	class EditReportListener implements ThreadListener {
		/**
		 * UI work for the failure and success cases is posted through runOnUiThread.
		 */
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

							shopDo.setShopNotice(noticeStr);
							chenApplication.setShopInfo(shopDo);

							// Clears the application's isResume flag before closing.
							chenApplication.isResume = false;
							finish();
						}
					});
				} else {
					// When the server reports failure, its own message is shown.
					toastLong(response.getMessage());
				}
			}
		}
	}
}
