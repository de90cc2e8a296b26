package com.galnovik.android.melridex.model;

import android.graphics.Bitmap;

/**
 * 本地待上传的一项: 媒体库id、本地路径、图标类型(bt_jpg/bt_avi...)和缩略图。
 * 相册网格(GridViewActivity)和文件浏览(FileBrowserAdapter)的选中项都用它。
 */
public class ThumbnailItem {

	private int id;
	private String path;
	private String icon;
	private Bitmap bitmap;

	public ThumbnailItem(String icon, String path) {
		this.icon = icon;
		this.path = path;
	}

	public ThumbnailItem(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public ThumbnailItem(int id, String path, String icon, Bitmap bitmap) {
		this.id = id;
		this.path = path;
		this.icon = icon;
		this.bitmap = bitmap;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getIcon() {
		return icon;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
