package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for Baidu push's CustomPushNotificationBuilder (the Baidu push SDK is not available here).
 * It only keeps the notification layout and settings that the app gives it; only the members the app
 * calls are present.
 */
public class CustomPushNotificationBuilder {

	private final Context context;
	private final int layout;
	private final int iconId;
	private final int titleId;
	private final int textId;
	private int notificationFlags;
	private int notificationDefaults;
	private int statusbarIcon;
	private int layoutDrawable;
	private String notificationSound;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		this.context = context;
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		this.notificationFlags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		this.notificationDefaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		this.statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		this.layoutDrawable = drawable;
	}

	public void setNotificationSound(String sound) {
		this.notificationSound = sound;
	}

	@Override
	public String toString() {
		return "CustomPushNotificationBuilder[layout=" + layout + ", icon=" + iconId + ", title=" + titleId
				+ ", text=" + textId + ", flags=" + notificationFlags + ", defaults=" + notificationDefaults
				+ ", statusbarIcon=" + statusbarIcon + ", layoutDrawable=" + layoutDrawable + ", sound="
				+ notificationSound + ", package=" + (context == null ? null : context.getPackageName()) + "]";
	}
}
