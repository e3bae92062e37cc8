// Stand-in for the push service's client library (not served by any registry): on initialize it
// hands the app's receiver a client id, as the push service does (action 10002).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

	/** The broadcast the app's receiver listens for (see AndroidManifest.xml). */
	public static final String ACTION = "com.igexin.sdk.action.PUSH";

	private static final PushManager INSTANCE = new PushManager();

	private String clientId;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/** Acknowledges a delivered message; there is no service to tell, so only its ids are checked. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return taskid != null && messageid != null;
	}
}
