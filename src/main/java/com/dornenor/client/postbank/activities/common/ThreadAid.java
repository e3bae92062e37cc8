package com.dornenor.client.postbank.activities.common;

import android.util.Log;

import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;

import java.util.concurrent.Callable;

/**
 * Runs one request off the UI thread and hands the response to its listener on that thread; a
 * failed request hands over null.
 */
public class ThreadAid implements Callable<Response> {

	private ThreadListener listener;

	private Request request;

	public ThreadAid(ThreadListener listener, Request request) {
		this.listener = listener;
		this.request = request;
	}

	@Override
	public Response call() {
		Response response = null;
		try {
			response = RemoteManager.getFullFeatureRemoteManager().execute(request);
		} catch (Exception e) {
			Log.e("ThreadAid", String.valueOf(e.getMessage()), e);
		}
		listener.onPostExecute(response);
		return response;
	}
}
