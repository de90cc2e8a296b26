package com.galnovik.android.melridex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能:本地图片、视频缩略图和二维码图片
 */
public class ThumbnailUtil {

	private static final String TAG = ThumbnailUtil.class.getSimpleName();

	/** 缩略图最长边 */
	private static final int THUMB_SIZE = 256;

	/**
	 * 媒体库中图片的id, 没有时为 -1
	 */
	public static int getImageThumbnailId(Context context, ContentResolver cr, String filePath) {
		return queryId(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePath);
	}

	/**
	 * 图片缩略图: 先取媒体库缩略图, 没有时从文件缩小解码。
	 */
	public static Bitmap getImageThumbnail(Context context, ContentResolver cr, String filePath) {
		if (filePath == null) {
			return null;
		}
		int id = getImageThumbnailId(context, cr, filePath);
		if (id > 0) {
			try {
				Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
				if (bm != null) {
					return bm;
				}
			} catch (Exception e) {
				MLog.e(TAG, "getImageThumbnail error " + e.getMessage());
			}
		}
		return decodeSampled(filePath);
	}

	/**
	 * 视频缩略图: 先取媒体库缩略图, 没有时取视频帧。
	 */
	public static Bitmap getVideoThumbnail(Context context, ContentResolver cr, String filePath) {
		if (filePath == null) {
			return null;
		}
		int id = queryId(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, filePath);
		if (id > 0) {
			try {
				Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(cr, id,
						MediaStore.Video.Thumbnails.MINI_KIND, null);
				if (bm != null) {
					return bm;
				}
			} catch (Exception e) {
				MLog.e(TAG, "getVideoThumbnail error " + e.getMessage());
			}
		}
		try {
			return ThumbnailUtils.createVideoThumbnail(filePath,
					MediaStore.Video.Thumbnails.MINI_KIND);
		} catch (Exception e) {
			MLog.e(TAG, "createVideoThumbnail error " + e.getMessage());
		}
		return null;
	}

	/**
	 * 生成二维码图片(黑白)
	 */
	public static Bitmap createQRImage(String content, int width, int height) {
		if (content == null || "".equals(content) || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(content,
					BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (Exception e) {
			MLog.e(TAG, "createQRImage error " + e.getMessage());
		}
		return null;
	}

	private static int queryId(ContentResolver cr, android.net.Uri uri, String filePath) {
		if (cr == null || filePath == null) {
			return -1;
		}
		Cursor c = null;
		try {
			c = cr.query(uri, new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA + "=?", new String[] { filePath }, null);
			if (c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
		} catch (Exception e) {
			MLog.e(TAG, "queryId error " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}

	private static Bitmap decodeSampled(String filePath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			int max = Math.max(options.outWidth, options.outHeight);
			if (max <= 0) {
				return null;
			}
			int sample = 1;
			while (max / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(filePath, options);
		} catch (Exception e) {
			MLog.e(TAG, "decodeSampled error " + e.getMessage());
		}
		return null;
	}
}
