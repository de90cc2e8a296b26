package com.galnovik.android.melridex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.galnovik.android.melridex.model.ThumbnailItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个相册内图片/视频缩略图的网格适配器。每格就是一个显示缩略图的 ImageView
 * (GridViewActivity 保存配置时按 ImageView/BitmapDrawable 读回), 选中的格子加蓝色边框。
 * 选中状态按位置记在 checkArray 中。
 */
@SuppressLint("UseSparseArrays")
public class ThumbnailMediaAdapter extends ArrayAdapter<ThumbnailItem> {

	private static final int CHECKED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

	private Context context;

	private int flag;

	private Map<Integer, ThumbnailItem> checkArray = new HashMap<Integer, ThumbnailItem>();

	public ThumbnailMediaAdapter(Context context, ArrayList<ThumbnailItem> photos, int flag) {
		super(context, 0, photos);
		this.context = context;
		this.flag = flag;
	}

	/**
	 * 切换一格的选中状态
	 */
	public void checked(int position) {
		doCheck(position);
		notifyDataSetChanged();
	}

	/**
	 * 切换 0 到 count-1 各格的选中状态
	 */
	public void invertChecked(int count) {
		for (int i = 0; i < count; i++) {
			doCheck(i);
		}
		notifyDataSetChanged();
	}

	private void doCheck(int position) {
		if (checkArray.containsKey(position)) {
			checkArray.remove(position);
		} else {
			checkArray.put(position, getItem(position));
		}
	}

	/**
	 * 选中的项, 键为位置(实时的表, 不是副本)
	 */
	public Map<Integer, ThumbnailItem> getCheckList() {
		return checkArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			int size = (int) (96 * context.getResources().getDisplayMetrics().density);
			int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(pad, pad, pad, pad);
		}
		imageView.setImageBitmap(getItem(position).getBitmap());
		// 浏览模式(2012/2013)不可选, 只显示缩略图
		boolean checkable = flag != 2012 && flag != 2013;
		imageView.setBackgroundColor(checkable && checkArray.containsKey(position)
				? CHECKED_COLOR : Color.TRANSPARENT);
		return imageView;
	}
}
