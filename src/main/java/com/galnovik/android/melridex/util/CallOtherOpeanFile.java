package com.galnovik.android.melridex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 功能:调用其他程序打开本地文件或安装apk
 */
public class CallOtherOpeanFile {

	private static final String WPS_PACKAGE = "cn.wps.moffice_eng";

	/** 安装apk */
	public void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		start(context, intent);
	}

	/** 用WPS打开文档, 没有安装WPS时用其他程序打开 */
	public void openByWps(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
		intent.setPackage(WPS_PACKAGE);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			openFile(context, file);
		} catch (Exception e) {
			MLog.e(CallOtherOpeanFile.class.getSimpleName(), "openByWps error " + e.getMessage());
		}
	}

	/** 按文件类型打开 */
	public void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
		start(context, intent);
	}

	private void start(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Utils.MessageBox(context, "没有可以打开此文件的程序");
		} catch (Exception e) {
			MLog.e(CallOtherOpeanFile.class.getSimpleName(), "open error " + e.getMessage());
		}
	}

	private String getMimeType(File file) {
		String ext = PathUtils.getExtensionName(file.getName()).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}
}
