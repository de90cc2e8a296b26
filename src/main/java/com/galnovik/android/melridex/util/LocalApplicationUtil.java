package com.galnovik.android.melridex.util;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

/**
 * 功能:调用系统程序查看图片、设置壁纸
 */
public class LocalApplicationUtil {

	/** 用系统图片查看程序打开 */
	public static void imageView(Context context, String path) {
		if (path == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Utils.MessageBox(context, "没有可以查看图片的程序");
		} catch (Exception e) {
			MLog.e(LocalApplicationUtil.class.getSimpleName(), "imageView error " + e.getMessage());
		}
	}

	/** 把本地图片设为壁纸, 成功返回 true */
	public static boolean setWallpaper(Context context, String path) {
		if (path == null || !new File(path).exists()) {
			return false;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				return false;
			}
			WallpaperManager.getInstance(context).setBitmap(bitmap);
			return true;
		} catch (Exception e) {
			MLog.e(LocalApplicationUtil.class.getSimpleName(), "setWallpaper error " + e.getMessage());
		}
		return false;
	}
}
