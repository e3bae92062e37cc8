/*
 * Two shared instances differ only in retry count: 0 for the post-once manager and 1 for the
 * full-feature manager, which therefore makes at most two attempts. execute repeats executeOnce on
 * IOException and rethrows the last failure. Each attempt builds the URL, sends the parameters as
 * POST form data or a query string, requires HTTP 200 and wraps the parsed JSON body in a
 * Response. Both getters return null until init has run.
 */
package com.dornenor.client.postbank.remote;

import android.content.Context;

import com.dornenor.client.postbank.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 与服务器通讯：查询请求用 GET，提交请求用 POST 表单；回复为
 * {"success":…,"message":…,"data":…}
 */
public class RemoteManager {

	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	private static RemoteManager postOnceRemoteManager;

	private static RemoteManager fullFeatureRemoteManager;

	/** 失败时重试的次数 */
	private final int retries;

	private RemoteManager(int retries) {
		this.retries = retries;
	}

	public static void init(Context context) {
		postOnceRemoteManager = new RemoteManager(0);
		fullFeatureRemoteManager = new RemoteManager(1);
	}

	public static RemoteManager getPostOnceRemoteManager() {
		return postOnceRemoteManager;
	}

	public static RemoteManager getFullFeatureRemoteManager() {
		return fullFeatureRemoteManager;
	}

	public Request createQueryRequest(String url) {
		return new Request(url, false);
	}

	public Request createPostRequest(String url) {
		return new Request(url, true);
	}

	public Response execute(Request request) throws IOException {
		IOException failure = null;
		// Only IOException is retried. With retries 1 the attempts are i=0 and i=1, and a second
		// failure is thrown.
		for (int i = 0; i <= retries; i++) {
			try {
				return executeOnce(request);
			} catch (IOException e) {
				failure = e;
			}
		}
		// failure is set here, because init gives retries of 0 or 1, so the loop runs at least
		// once and only falls through after a catch.
		throw failure;
	}

	private Response executeOnce(Request request) throws IOException {
		String params = request.encodeParameters();
		String url = request.getUrl();
		// Parameters are appended with & when the URL already has a query. For example, a URL
		// ending ?a=1 plus b=2 gives ?a=1&b=2.
		if (!request.isPost() && params.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + params;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (request.isPost()) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				// Closing the stream ends the body before the response code is read.
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200 becomes an IOException, so it counts toward the retries.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + request.getUrl());
			}
			String body = read(conn.getInputStream());
			JSONObject json = JsonUtil.getJsonObject(body);
			// A body that is not a JSON object is not retried; it becomes a failed Response with a
			// fixed message.
			if (json == null) {
				return new Response(false, "服务器返回数据有误", null);
			}
			// The whole JSON object becomes the model, so callers read data from it. success
			// defaults to false and message to an empty string.
			return new Response(JsonUtil.getBoolean(json, "success", false),
					JsonUtil.getString(json, "message", ""), json);
		} finally {
			// disconnect runs on every path, including error statuses and parse failures.
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int n;
			while ((n = in.read(bytes)) != -1) {
				buffer.write(bytes, 0, n);
			}
			// The body is decoded as UTF-8, whatever charset the response declares.
			return buffer.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
