package com.selnonix.starWarz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives GCM callbacks for StarWarz.GCM_SENDER_ID. Each message is stored in
 * StarWarz.receiveNoti and posted as a notification that opens DialogActivity with it.
 */
public class GCMIntentService extends GCMBaseIntentService {

	static String TAG = "GCM_SAMPLE";
	static String registration_id = null;

	public GCMIntentService() {
		super(StarWarz.GCM_SENDER_ID);    
		Log.d(TAG,"GCM \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG,"GCM Key:"+registrationId);
		// The key lives only in a static field, so it is lost when the process ends.
		StarWarz.setGcmKey(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(TAG,"\ufffd\ufffd\ufffd\ufffdID:"+registrationId);    
	}

	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	protected void onMessage(Context context, Intent intent) {

		NotificationManager mNotiManager =
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon;

		Notification n = new Notification(icon, StarWarz.GAME_NAME + "에서 온 메세지입니다." , System.currentTimeMillis());
		n.defaults |= Notification.DEFAULT_ALL;
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		CharSequence title = StarWarz.GAME_NAME;
		// Overwrites the single shared message. The shared PendingIntent below carries it, so older
		// notifications show the newest text.
		StarWarz.receiveNoti = intent.getExtras().getString("msg");

		// Notification text shows only the part before any link
		String contentNoti=StarWarz.receiveNoti.replaceAll("def", " ");
		// Here "def" becomes a space rather than the line break used in DialogActivity.
		if(contentNoti.contains("http"))
		{
			contentNoti = contentNoti.substring(0, contentNoti.indexOf("http"));
		}
		else if(contentNoti.contains("ozstore://"))
		{
			contentNoti = contentNoti.substring(0,contentNoti.indexOf("ozstore://"));
		}
		else if(contentNoti.contains("cstore://"))
		{
			contentNoti = contentNoti.substring(0,contentNoti.indexOf("cstore://"));
		}

		Intent dialogIntent = new Intent(context, DialogActivity.class);
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The message travels with the Intent, so it outlives this process.
		dialogIntent.putExtra("msg", StarWarz.receiveNoti);
		// Request code 0, so all notifications share one PendingIntent; its message is the newest.
		PendingIntent pi = PendingIntent.getActivity(context, 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(context, title, contentNoti, pi);


		// The time-based ID gives each push its own notification. The cast keeps only the low 32
		// bits.
		mNotiManager.notify((int)System.currentTimeMillis(), n);

	} 

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {    
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onError(Context context, String errorId) {    
	}
}
