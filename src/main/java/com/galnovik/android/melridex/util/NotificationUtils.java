/*
 * Posts and cancels status-bar notifications. Both posting methods build a tap-to-open,
 * auto-cancelling notification under the fixed id NOTIFY_ME_ID, so each new post replaces the
 * previous one. notifyUpload opens CloudTabActivity and posts only when the system info reports
 * that notifications are on. notifyUploadContext opens the given activity class without that
 * check. Failures while posting are logged, not thrown.
 */
package com.galnovik.android.melridex.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galnovik.android.melridex.activity.CloudTabActivity;
import com.galnovik.android.melridex.common.MelridexContext;

public class NotificationUtils {
	public static final int NOTIFY_ME_ID = 1337;

	@SuppressLint("NewApi")
	public static void notifyUpload(Context cxt, int icon, String tickertext, String title, String content) {
		try {
			if(MelridexContext.mSystemInfo.hasNotify()){
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mgr = (NotificationManager) cxt.getSystemService(ns);
				Intent intent = new Intent(cxt, CloudTabActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(cxt, 0, intent,0);
				// This first Notification only supplies its when timestamp, the current time, to
				// the builder, whose result replaces it.
				Notification myNotify = new Notification(icon, tickertext,System.currentTimeMillis());
				myNotify = new Notification.Builder(cxt).setSmallIcon(icon).setTicker(tickertext).setWhen(myNotify.when).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).build();
				// FLAG_AUTO_CANCEL removes the notification when the user taps it.
				myNotify.flags |= Notification.FLAG_AUTO_CANCEL;
				mgr.notify(NOTIFY_ME_ID, myNotify);
			}
		} catch (Exception e) {
			Log.e("NotificationUtils", "Failed to post upload notification", e);
		}
	}
	
	@SuppressLint("NewApi")
	public static void notifyUploadContext(Context cxt, int icon, String tickertext, String title, String content,Class<?> context) {
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mgr = (NotificationManager) cxt.getSystemService(ns);
			Intent intent = new Intent(cxt, context);
			PendingIntent pendingIntent = PendingIntent.getActivity(cxt, 0, intent,0);
			Notification myNotify = new Notification(icon, tickertext, System.currentTimeMillis());
			myNotify = new Notification.Builder(cxt).setSmallIcon(icon).setTicker(tickertext).setWhen(myNotify.when).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).build();
			myNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			mgr.notify(NOTIFY_ME_ID, myNotify);
		} catch (Exception e) {
			Log.e("NotificationUtils", "Failed to post notification", e);
		}
	}

	/**
	 * Pass NOTIFY_ME_ID to remove a notification posted here; unlike the posting methods, this one
	 * does not catch errors.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
		nMgr.cancel(notifyId);
	}

}
