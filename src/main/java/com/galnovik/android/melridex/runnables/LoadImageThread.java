/*
 * A background thread that writes the 128x128 JPEG thumbnail of a remote path into the local file
 * outPath. It then decodes and scales that file and stores the bitmap in the shared image cache,
 * keyed by the lowercased remote path. On success the bitmap and list position are passed to
 * imageLoaded. On any failure the local file is deleted and a null entry is cached under the same
 * key, so the cache still records the attempt. WriteFileEx is a separate entry point that
 * downsamples an image file on disk, rewrites it, and caches the result in the same way.
 */
package com.galnovik.android.melridex.runnables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.MelridexDownload;
import com.galnovik.android.melridex.interf.LoadImageCallback;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.ProgressListener;
import com.melridex.client.api.enums.ThumbFormat;
import com.melridex.client.api.enums.ThumbSize;
import com.melridex.client.exception.MelridexException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LoadImageThread extends Thread implements LoadImageCallback {
	private String path;
	private Context context;
	private String outPath;
	private int position;
	private boolean isShelf;

	public LoadImageThread(Context cntForcontact, String pathForcontact,
			String outPutPath, boolean isShelf, int position) {
		this.context = cntForcontact;
		this.path = pathForcontact;
		this.outPath = outPutPath;
		this.isShelf = isShelf;
		this.position = position;
	}

	public void run() {
		MLog.d(LoadImageThread.class.getSimpleName() , "start LoadImageThread ");
		// Every exception from the sleep or the fetch is caught below and leaves isDone false,
		// which takes the cleanup branch.
		boolean isDone = false;
		try {
			Thread.sleep(1000);
			isDone = callApi();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MelridexException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(isDone) {
			imageLoaded(loadImageFromFile(outPath), position);
		} else {
			Utils.toDelSysFile(outPath);
			// The key is lowercased here and in both cache writers, so paths that differ only in
			// case share one cache entry.
			String key = path.toLowerCase();
			MelridexContext.imageCache.put(key, null);
		}
	}

	private boolean callApi() throws IOException, MelridexException, InterruptedException {
		// A missing output file is created first, so the FileOutputStream below writes to an
		// existing file.
		File file = new File(outPath);
		if(!file.exists()) {
			file.createNewFile();
		}

		FileOutputStream os;
		try {
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		ProgressListener p = new ProgressListener() {
			@Override
			public void onProgress(long speed, long bytes, long total) {
			}

		};
		try {
			MelridexContext.mApi.getThumbnail(path, os, ThumbSize.ICON_128x128, ThumbFormat.JPEG, p);
		} finally {
			// The stream is closed whether or not getThumbnail succeeds. Exceptions thrown by the fetch
			// propagate to run() and count as failure.
			os.close();
		}
		// Reaching this point means getThumbnail returned without throwing; the file contents are
		// not checked here.
		return true;
	}

	private void forUrl() {
		MLog.d(LoadImageThread.class.getSimpleName() , " LoadImageThread url = "+outPath);
		final String targetFile = MelridexContext.mSystemInfo.getUserSdPath() + ".ebox" + File.separator + "icon" + File.separator + outPath;
		File file = new File(targetFile);
		new MelridexDownload(context, outPath, file) {
			@Override
			public void reSuccess(boolean isDown) {
				imageLoaded(loadImageFromFile(targetFile), position);
			}

			@Override
			public void reProgress(int craetedTime, int totalContentSize,
					String sid) {
			}
		};
	}

	/**
	 * 从文件加载图片，缩放后放入缓存
	 */
	private Bitmap loadImageFromFile(String targetFile) {
		Bitmap bm = null;
		try {
			InputStream is = new FileInputStream(targetFile);
			bm = BitmapFactory.decodeStream(is);
			is.close();
			// A null result means the file did not decode as an image. That null is still cached
			// under the key below.
			if(bm != null){
				int length = 48;
				// HVGA displays get an 80-pixel square; all other displays get 48.
				if(MelridexContext.mSystemInfo.getDisplay() == MelridexConst.HVGA) {
					length = 80;
				}
				bm = Utils.getResizeImage(bm, length, length);
			}
		} catch (FileNotFoundException e) {
			MLog.e(LoadImageThread.class.getSimpleName() , " LoadImageThread error: "+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			MLog.e(LoadImageThread.class.getSimpleName() , " LoadImageThread error: "+e.getMessage());
			e.printStackTrace();
		}
		// Returns whatever the cache holds for the key after the put, not the local bm directly.
		String key = path.toLowerCase();
		MelridexContext.imageCache.put(key, bm);
		System.gc();
		return MelridexContext.imageCache.get(key);
	}

	public Bitmap WriteFileEx(String targetFile) {
		Bitmap destBm = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Options left at their defaults, so this call decodes the full image and fills in
			// outWidth and outHeight from it.
			BitmapFactory.decodeFile(targetFile, opts);
			int maxLength = 48;
			if(MelridexContext.mSystemInfo.getDisplay() == MelridexConst.HVGA) {
				// 48 * 1.5 gives 72 for HVGA displays.
				maxLength = (int)(48 * 1.5f);
			}

			int srcWidth = opts.outWidth;
			int srcHeight = opts.outHeight;
			int destWidth = 0;
			int destHeight = 0;
			// 缩放的比例
			double ratio = 1.0;

			// 按比例计算缩放后的图片大小，maxLength是长或宽允许的最大长度
			if (srcWidth > srcHeight) {
				// Both operands are ints, so the ratio is truncated. For example, a 200x100 source
				// with maxLength 48 gives a ratio of 4, destHeight 25 and inSampleSize 5.
				ratio = srcWidth / maxLength;
				destWidth = maxLength;
				destHeight = (int)(srcHeight / ratio);
			} else {
				ratio = srcHeight / maxLength;
				destHeight = maxLength;
				destWidth = (int)(srcWidth / ratio);
			}
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 缩放的比例，缩放是很难按准备的比例进行缩放的，目前我只发现只能通过inSampleSize来进行缩放，其值表明缩放的倍数，SDK中建议其值是2的指数值
			newOpts.inSampleSize = (int) ratio + 1;
			//inJustDecodeBounds设为false表示把图片读进内存中
			newOpts.inJustDecodeBounds = false;
			// 设置大小，这个一般是不准确的，是以inSampleSize的为准，但是如果不设置却不能缩放
			newOpts.outHeight = destHeight;
			newOpts.outWidth = destWidth;
			// 获取缩放后图片
			destBm = BitmapFactory.decodeFile(targetFile, newOpts);
			// 保存入sdcard
			if(destBm != null) {
				File destFile = new File(targetFile);
				// The downsampled bitmap overwrites the same file it was read from, as a JPEG at
				// quality 100.
				OutputStream os = new FileOutputStream(destFile);
				destBm.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.close();
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		// If anything above throws, destBm stays null and that null is what gets cached.
		String key = path.toLowerCase();
		MelridexContext.imageCache.put(key, destBm);
		System.gc();
		return MelridexContext.imageCache.get(key);
	}

	@Override
	public void imageLoaded(Bitmap bitmap, int position) {
		
	}

}
