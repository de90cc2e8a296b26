package com.galnovik.android.melridex.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's wallpaper service in the wallpaper test (Robolectric's own shadow of
 * WallpaperManager can't load at SDK 35: it names android.app.wallpaper.WallpaperDescription).
 * It keeps the picture set as wallpaper.
 */
@Implements(WallpaperManager.class)
public class WallpaperStandIn {

	static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = fullImage;
		return 1;
	}
}
