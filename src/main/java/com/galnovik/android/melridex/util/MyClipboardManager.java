package com.galnovik.android.melridex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 功能:复制文本到剪贴板
 */
public class MyClipboardManager {

	public boolean copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null) {
			return false;
		}
		clipboard.setPrimaryClip(ClipData.newPlainText("melridex", text));
		return true;
	}
}
