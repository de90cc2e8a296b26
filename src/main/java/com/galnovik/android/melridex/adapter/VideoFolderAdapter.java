/*
 * Marks backed-up video folders as checked and fills each folder's four preview slots with video
 * thumbnails. The constructor compares each folder path with a comma-separated list stored in
 * ActionDB under "video". For every match it checks the row and posts message 0 to the caller's
 * handler. setImage draws cached icons when the first slot is filled. Otherwise loadDrawable
 * fetches up to four MediaStore micro thumbnails on a small, lazily built thread pool, stores them
 * in details.icon, and posts them to the inherited handler after 500 ms.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.ThumbnailFolder;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;

import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoFolderAdapter extends ThumbnailFolderAdapter {
	private String[] backupList;
	ThreadPoolExecutor threadPool = null;

	public VideoFolderAdapter(Context context,
			LinkedList<ThumbnailFolder> _listFiles, int flag, Handler mHandler) {
		super(context, _listFiles, flag);

		String value = ActionDB.getBackUpMeta(getContext(), "video");
		if (value != null) {
			backupList = value.split(",");
			// Matching ignores case, and each matching list entry triggers its own checked(i) call
			// and message. A path listed twice therefore sends two messages.
			for (int i = 0; i < getCount(); i++) {
				ThumbnailFolder details = getItem(i);
				for (String temp : backupList) {
					if (details.path.equalsIgnoreCase(temp)) {
						checked(i);
						Message message = mHandler.obtainMessage(0);
						mHandler.sendMessage(message);
					}
				}
			}
		}
	}

	@Override
	public void setImage(final ThumbnailFolder details) {
		// Only the first slot decides whether a load is needed. If it is set, later null slots are
		// skipped and those views keep whatever the recycled holder showed.
		if (details.icon[0] != null) {
			holder.one.setImageDrawable(Utils.makeBmp(context,
					details.icon[0], R.drawable.player_play_click));
			if (details.icon[1] != null)
				holder.two.setImageDrawable(Utils.makeBmp(context,
						details.icon[1], R.drawable.player_play_click));
			if (details.icon[2] != null)
				holder.three.setImageDrawable(Utils.makeBmp(context,
						details.icon[2], R.drawable.player_play_click));
			if (details.icon[3] != null)
				holder.four.setImageDrawable(Utils.makeBmp(context,
						details.icon[3], R.drawable.player_play_click));

		} else {
			// The callback runs on a pool worker thread, so views are not touched here. The
			// bitmaps go out as the obj of message 0, delayed 500 ms.
			loadDrawable(details, new LoadImageCallback() {
				@Override
				public void imageLoaded(Bitmap[] newBitmap) {
					handler.sendMessageDelayed(
							handler.obtainMessage(0, newBitmap), 500);

				}
			});

		}
	}

	protected void loadDrawable(final ThumbnailFolder details,
			final LoadImageCallback callback) {
		try {
			// The pool is created on first use with 2 core threads, 3 max, a 5 s keep-alive and a
			// queue of 10, and every thread may time out when idle. With 3 threads busy and 10
			// tasks queued, the next task is rejected and silently dropped, so that folder gets no
			// icons from this call.
			if (threadPool == null) {
				threadPool = new ThreadPoolExecutor(2, 3, 5,
						TimeUnit.SECONDS,
						new ArrayBlockingQueue<Runnable>(10));
				threadPool.allowCoreThreadTimeOut(true);

			}
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					int num = details.tag.size();
					// Capped at four because there are four icon slots. With 6 tags, i runs 0 to
					// 3; with 2 tags, slots 2 and 3 are left untouched.
					for (int i = 0; i < (num > 4 ? 4 : num); i++) {
						// The text before the first "::" must parse as an integer thumbnail id.
						// Otherwise that tag is skipped and its slot keeps its old value.
						String value = details.tag.get(i).split("::")[0];
						int thumbId;
						try {
							thumbId = Integer.valueOf(value);
						} catch (Exception e) {
							continue;
						}
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inDither = false; // Disable Dithering mode
						opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
						Bitmap bitmap = MediaStore.Video.Thumbnails
								.getThumbnail(context.getContentResolver(),
										Integer.valueOf(thumbId),
										MediaStore.Video.Thumbnails.MICRO_KIND, opt);
						// When no thumbnail is returned, the slot gets the R.drawable.jpg
						// placeholder.
						if (bitmap != null) {

							details.icon[i] = Utils.getResizeImage(bitmap);

						} else {
							details.icon[i] = BitmapFactory.decodeResource(
									context.getResources(), R.drawable.jpg);
						}
					}

					// Called even when every tag was skipped, passing the unchanged icon array.
					callback.imageLoaded(details.icon);
				}
			});
		} catch (RejectedExecutionException e) {
		} catch (Exception e) {
		}
	}

}
