/*
 * Handles broadcasts from the push SDK and branches on the integer "action" extra. For a payload
 * message it acknowledges delivery to the push service, extracts the text and posts a
 * notification. For a client-id message it stores the id in ChenApplication.clientId. A third
 * action code is only logged. Each notification opens MainActivity on the orders tab. The static
 * counter ChenApplication.notifyId gives every notification its own id.
 */
package com.dornenor.client.postbank.activities.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.igexin.sdk.PushManager;
import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.MainActivity;
import com.dornenor.client.postbank.androidext.ChenApplication;
import com.dornenor.client.postbank.util.JsonUtil;
import com.dornenor.client.postbank.util.LogUtil;

import org.json.JSONObject;

public class MyBroadReceiver extends BroadcastReceiver{
	
	private ChenApplication shenApplication;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.e("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		// A missing "action" extra reads as 0 and, like any other unknown code, falls through to
		// default and is ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			
			if (payload != null) {
				// The bytes are decoded with the platform default charset.
				String data = new String(payload);

				Log.d("MyBroadReceiver", "Got Payload:" + data);
				JSONObject jsonObject = JsonUtil.getJsonObject(data);
				
				JSONObject dataObject = JsonUtil.getJSONObject(jsonObject, "data");
				String content = JsonUtil.getString(dataObject, "content", "");
				JsonUtil.getJSONObject(dataObject, "promotion");
				
				
			int requestCode = 	0;
				
				// If parsing gives no JSON object, the raw text is shown. Otherwise the "content"
				// string of the "data" object is used, or "" when it is missing.
				if(jsonObject==null){
					appearNotification(context,data,requestCode);
				}else{
					appearNotification(context,content,requestCode);
				}
			}
			break;

		case 10002:
			// 获取ClientID(CID)

			String cid = bundle.getString("clientid");
			// Kept static so code without access to this receiver can read the client id.
			ChenApplication.clientId=cid;
			LogUtil.logTagE("clientId = " + cid);
			break;

		case 10006:
			String appid = bundle.getString("appid");
			String actionid = bundle.getString("actionid");
			long timestamp = bundle.getLong("timestamp");

			Log.d("GetuiSdkDemo", "appid = " + appid);
			Log.d("GetuiSdkDemo", "actionid = " + actionid);
			Log.d("GetuiSdkDemo", "timestamp = " + timestamp);
			break;

		default:
			break;
		}
	
	}


	
	
	/**
	 * Builds a notification with the custom layout, showing the text as both ticker and title.
	 */
	private void appearNotification(Context context, String content,int requestCode) {
		LogUtil.logTagE("content = " + content);
		Notification mNotification = new Notification(R.drawable.icon_app, content,
				System.currentTimeMillis());
		mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
		contentView.setTextViewText(R.id.notification_title, content);
		contentView.setImageViewResource(R.id.notification_icon, R.drawable.icon_app);

		mNotification.contentView = contentView;

		Intent mIntent = new Intent(context, MainActivity.class);
		mIntent.putExtra(MainActivity.EXTRA_TAB, MainActivity.TAB_ORDERS);
		mIntent.putExtra("type", requestCode);
		mIntent.putExtra("content", content);
    	LogUtil.logTagE("type = " + requestCode);
    	// With SINGLE_TOP, a MainActivity already on top receives the intent instead of a new
    	// instance being created.
    	mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Each notification gets its own request code, so FLAG_UPDATE_CURRENT refreshes only that
		// PendingIntent. A shared code would let the newest extras overwrite those of older
		// notifications.
		PendingIntent mContentIntent = PendingIntent.getActivity(context, ChenApplication.notifyId, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = mContentIntent;
		mNotification.defaults = Notification.DEFAULT_SOUND;
		// Post-increment: the first notification is posted with id 0, then the counter becomes 1,
		// which is what the next line logs.
		ChenApplication.mNotificationManager.notify(ChenApplication.notifyId++, mNotification);

		LogUtil.logTagE("notifyId =" + ChenApplication.notifyId);
	}
}
