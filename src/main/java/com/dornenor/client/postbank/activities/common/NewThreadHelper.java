/*
 * Runs one remote request as a Callable and returns its Response after a further 200 ms pause. It
 * dismisses the given dialog when it ends, whether the request succeeded or failed.
 */
package com.dornenor.client.postbank.activities.common;

import android.app.Dialog;
import android.util.Log;

import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;

import java.util.concurrent.Callable;

public class NewThreadHelper implements Callable<Response> {

	private Dialog dialog;

	private Request request;

	public NewThreadHelper(Dialog dialog, Request request) {
		this.dialog = dialog;
		this.request = request;
	}

	@Override
	public Response call() throws Exception {
		try {
			Response response = RemoteManager.getFullFeatureRemoteManager().execute(request);
			Thread.sleep(200);
			return response;
		} catch (Exception e) {
			Log.e("ThreadHelper", e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			// Runs after both a return and a throw, so a dismiss listener fires in either case.
			dialog.dismiss();
		}
	}

}
