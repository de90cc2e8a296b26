package com.galnovik.android.melridex.interf;

import android.graphics.Bitmap;

/**
 * 图片加载完成的回调
 */
public interface LoadImageCallback {

	void imageLoaded(Bitmap bitmap, int position);
}
