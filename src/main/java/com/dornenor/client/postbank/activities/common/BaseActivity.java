/*
 * Every screen extends this class. onCreate caches the application object and registers the
 * activity with it, so subclasses must call super.onCreate before touching chenApplication. The
 * toasts and the "BySynchronization" visibility helpers post their work with runOnUiThread, so
 * background listeners can call them. setViewGone and the dialog helpers act at once and belong on
 * the UI thread.
 */
package com.dornenor.client.postbank.activities.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.androidext.ChenApplication;

/**
 * 所有界面的基类。提示和界面变化可在后台线程调用，都转到界面线程执行。
 */
public class BaseActivity extends FragmentActivity {

	protected ChenApplication chenApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the application object is not a ChenApplication, this cast throws ClassCastException
		// in every screen.
		chenApplication = (ChenApplication) getApplication();
		chenApplication.addActivity(this);
	}

	public void toastShort(String text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	public void toastLong(String text) {
		toast(text, Toast.LENGTH_LONG);
	}

	private void toast(final String text, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, duration).show();
			}
		});
	}

	/**
	 * 显示并返回进度框，请求结束时由 NewThreadHelper 关闭
	 */
	public ProgressDialog showProgressDialog(int messageId) {
		// ProgressDialog.show both creates and shows the dialog, with no title.
		return ProgressDialog.show(this, null, getString(messageId));
	}

	/**
	 * 加载框，由调用者显示
	 */
	public Dialog showNewDialog(String message) {
		// The customprogressdialog layout must contain id_tv_loadingmsg, which receives the
		// message.
		Dialog dialog = new Dialog(this, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).setText(message);
		return dialog;
	}

	public void setViewGoneBySynchronization(View view) {
		setVisibility(view, View.GONE);
	}

	public void setViewVisibleBySynchronization(View view) {
		setVisibility(view, View.VISIBLE);
	}

	public void setViewGone(View view) {
		view.setVisibility(View.GONE);
	}

	private void setVisibility(final View view, final int visibility) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(visibility);
			}
		});
	}

	/**
	 * 拨打电话
	 */
	public void callUser(String telephone) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone)));
	}
}
