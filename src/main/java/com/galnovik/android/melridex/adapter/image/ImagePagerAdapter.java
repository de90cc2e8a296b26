package com.galnovik.android.melridex.adapter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.enums.ThumbFormat;
import com.melridex.client.api.enums.ThumbSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览的页面：每页一个可缩放的 PhotoView。已下载到本地的显示本地原图，
 * 否则显示服务器的缩略图，载入前显示默认图。
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<Details> pics;
	private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.showImageOnLoading(R.drawable.lw_img_default)
			.showImageOnFail(R.drawable.lw_img_default).build();

	public ImagePagerAdapter(Context context, List<Details> pics) {
		this.context = context;
		this.pics = pics;
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener) {
		this.onPhotoTapListener = onPhotoTapListener;
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(context);
		photoView.setOnPhotoTapListener(onPhotoTapListener);
		Details details = pics.get(position);
		String local = details.getObjectPath();
		boolean hasLocal = local != null && new File(local).exists();
		boolean loaderReady = ImageLoader.getInstance().isInited();
		if (hasLocal && loaderReady) {
			ImageLoader.getInstance().displayImage("file://" + local, photoView, options);
		} else if (hasLocal) {
			Bitmap bitmap = decode(local);
			if (bitmap != null) {
				photoView.setImageBitmap(bitmap);
			} else {
				photoView.setImageResource(R.drawable.lw_img_default);
			}
		} else if (loaderReady && MelridexContext.mApi != null) {
			try {
				String link = MelridexContext.mApi.thumbLink(details.getPath(), details.getVersion(),
						ThumbSize.ICON_128x128, ThumbFormat.JPEG);
				ImageLoader.getInstance().displayImage(link, photoView, options);
			} catch (Exception e) {
				photoView.setImageResource(R.drawable.lw_img_default);
			}
		} else {
			photoView.setImageResource(R.drawable.lw_img_default);
		}
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	/**
	 * 按屏幕宽度缩小解码，避免大图占满内存
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int target = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= target) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
