/*
 * Shows the login form unless the saved login flag is set and the application already holds a
 * usable shop id, in which case it goes straight to MainActivity. A login builds a POST request
 * with the account, password, client id and a userRefer of 1, and hands it to the application's
 * asyInvoke wrapped in a ThreadAid. ThreadAid calls the listener from its own call, so the
 * listener runs on whichever thread runs that call. For that reason the listener's toasts go
 * through BaseActivity's UI-thread helpers and goMain is posted with runOnUiThread.
 */
package com.dornenor.client.postbank.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.ThreadAid;
import com.dornenor.client.postbank.activities.common.ThreadListener;
import com.dornenor.client.postbank.androidext.ChenApplication;
import com.dornenor.client.postbank.biz.ShopDO;
import com.dornenor.client.postbank.biz.json.ShopHelper;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.JsonUtil;
import com.dornenor.client.postbank.util.PreferenceUtil;
import com.dornenor.client.postbank.util.StringUtil;

/**
 * 登录。已登录（且未退出）时直接进入主界面。
 */
public class LoginActivity extends BaseActivity {

	private EditText accountEdit;

	private EditText pswEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// chenApplication is only set in BaseActivity.onCreate, so this read must follow
		// super.onCreate. The saved flag alone does not auto-login: the shop id must also be
		// non-empty and not "0". Returning right after goMain skips inflating a layout for an
		// activity that is already finishing.
		String shopId = chenApplication.getShopInfo().getId();
		if (PreferenceUtil.getLoginFlag() && !StringUtil.isEmpty(shopId) && !"0".equals(shopId)) {
			goMain();
			return;
		}
		setContentView(R.layout.layout_login);
		accountEdit = (EditText) findViewById(R.id.login_account);
		pswEdit = (EditText) findViewById(R.id.login_psw);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The account is trimmed but the password is sent exactly as typed, so surrounding spaces
		// count as part of it. An empty value in either field stops with a toast before any
		// request is built.
		final String account = accountEdit.getText().toString().trim();
		String psw = pswEdit.getText().toString();
		if (StringUtil.isEmpty(account)) {
			toastShort("请输入账号");
			return;
		}
		if (StringUtil.isEmpty(psw)) {
			toastShort("请输入密码");
			return;
		}
		Request request = RemoteManager.getPostOnceRemoteManager()
				.createPostRequest(Config.getConfig().getProperty("weidu.user.login"));
		request.addParameter("userName", account);
		request.addParameter("psw", psw);
		request.addParameter("clientId", ChenApplication.clientId);
		request.addParameter("userRefer", 1);
		// The request is built by the post-once manager, but ThreadAid executes it with the
		// full-feature manager, so a failed attempt is tried once more.
		chenApplication.asyInvoke(new ThreadAid(new ThreadListener() {
			@Override
			public void onPostExecute(Response response) {
				// A null response means ThreadAid caught an exception. A reply whose success flag
				// is false shows the server's own message for longer.
				if (response == null) {
					toastShort("无法连接服务器");
				} else if (!response.isSuccess()) {
					toastLong(response.getMessage());
				} else {
					// The parsed shop gets the typed account as its user name before it becomes
					// the application's shop info. The login flag is set after that, so the next
					// launch passes the check in onCreate.
					ShopDO shop = ShopHelper.getShopDO(JsonUtil.getJsonObject(response.getModel()));
					shop.setUserName(account);
					chenApplication.setShopInfo(shop);
					PreferenceUtil.setLoginFlag(true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							goMain();
						}
					});
				}
			}
		}, request));
	}

	/**
	 * finish removes the login screen so Back from the main screen does not return to it.
	 */
	private void goMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
