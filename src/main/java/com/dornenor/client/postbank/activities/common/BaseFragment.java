/*
 * Forwards each helper to the hosting BaseActivity captured in onAttach, so fragments share the
 * activity's toasts, dialogs and UI-thread visibility changes. The host must be a BaseActivity.
 * The helpers work only after attachment, because mActivity and chenApplication are null before
 * it.
 */
package com.dornenor.client.postbank.activities.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.androidext.ChenApplication;

/**
 * 所有页签的基类，提示、进度框和界面变化交给所在的 BaseActivity
 */
public class BaseFragment extends Fragment {

	protected ChenApplication chenApplication;

	protected BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast throws ClassCastException when the fragment is attached to an activity that is
		// not a BaseActivity.
		mActivity = (BaseActivity) activity;
		chenApplication = (ChenApplication) activity.getApplication();
	}

	public void toastShort(String text) {
		mActivity.toastShort(text);
	}

	public void toastLong(String text) {
		mActivity.toastLong(text);
	}

	public ProgressDialog showProgressDialog(int messageId) {
		return mActivity.showProgressDialog(messageId);
	}

	public Dialog showNewDialog(String message) {
		return mActivity.showNewDialog(message);
	}

	public void setViewGoneBySynchronization(View view) {
		mActivity.setViewGoneBySynchronization(view);
	}

	public void setViewVisibleBySynchronization(View view) {
		mActivity.setViewVisibleBySynchronization(view);
	}

	public void call(String telephone) {
		mActivity.callUser(telephone);
	}

	public String getMessageBoxTitle() {
		// Message box titles use the app_name string.
		return getString(R.string.app_name);
	}
}
