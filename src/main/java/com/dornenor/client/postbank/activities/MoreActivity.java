/*
 * Offers two entries: the usage instructions screen and an update check. The check sends the
 * stored user name and password, then compares data.versionCode in the reply with the installed
 * version code. Only a strictly larger code queues a DownloadManager download of data.url to a
 * fixed file on external storage. Prompts use the UI-thread toast helpers, because the listener
 * runs wherever ThreadAid.call runs.
 */
package com.dornenor.client.postbank.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.ThreadAid;
import com.dornenor.client.postbank.activities.common.ThreadListener;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.JsonUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 更多：使用说明、检查更新。新版本由 DownloadManager 下载到 download_/jhlshop.apk，下载完成后由
 * ChenApplication 的广播接收器校验并安装。
 */
public class MoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		findViewById(R.id.useInstructions).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, UseInfomationActivity.class));
			}
		});
		findViewById(R.id.checkUpdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
	}

	private void checkUpdate() {
		// This is a query request, so the parameters are appended to the URL as a GET query
		// string. ThreadAid executes it with the full-feature manager.
		Request request = RemoteManager.getPostOnceRemoteManager()
				.createQueryRequest(Config.getConfig().getProperty("weidu.version.check"));
		request.addParameter("userName", chenApplication.getShopInfo().getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		chenApplication.asyInvoke(new ThreadAid(new ThreadListener() {
			@Override
			public void onPostExecute(Response response) {
				if (response == null) {
					toastShort("无法连接服务器");
					return;
				}
				if (!response.isSuccess()) {
					toastLong(response.getMessage());
					return;
				}
				JSONObject data = JsonUtil.getJSONObject(JsonUtil.getJsonObject(response.getModel()), "data");
				// Equal codes count as current: a reply of 12 against an installed 12 stops here.
				// An absent versionCode reads as 0 through the default.
				if (JsonUtil.getInt(data, "versionCode", 0) <= chenApplication.getVersionCode()) {
					toastShort("已是最新版本");
					return;
				}
				download(JsonUtil.getString(data, "url", ""));
				toastShort("正在下载新版本 " + JsonUtil.getString(data, "versionName", ""));
			}
		}, request));
	}

	private void download(String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// download_ 不是系统的标准目录（setDestinationInExternalPublicDir 不接受），直接指定文件
		request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "download_/jhlshop.apk")));
		// The app name becomes the download's title. The id returned by enqueue is not kept here.
		request.setTitle(getString(R.string.app_name));
		((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
