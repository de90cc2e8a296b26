package com.galnovik.android.melridex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.model.ThumbnailFolder;
import com.galnovik.android.simiyunjsdx.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 本地相册网格的适配器: 每格为一个相册, 显示最多4张封面、名称和文件数。
 * 封面由子类 setImage 填入 holder(加载完后向 handler 发 what=0, obj=Bitmap[], 这里刷新网格)。
 * 选中状态按位置记在 checkArray 中; 自动备份选择(flag 2010/2011)时每格显示勾选框。
 */
@SuppressLint("UseSparseArrays")
public abstract class ThumbnailFolderAdapter extends BaseAdapter {

	/** 子类加载完封面后的回调 */
	public interface LoadImageCallback {
		void imageLoaded(Bitmap[] imageDrawables);
	}

	protected Context context;

	protected LinkedList<ThumbnailFolder> listFolders;

	protected int flag;

	/** 当前正在绑定的一格, setImage 向其中填封面 */
	protected ViewHolder holder;

	private LayoutInflater inflater;

	private Map<Integer, ThumbnailFolder> checkArray = new HashMap<Integer, ThumbnailFolder>();

	/** 封面在后台线程加载完后发来 what=0, 回到界面线程重新绑定 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				notifyDataSetChanged();
			}
		}
	};

	public ThumbnailFolderAdapter(Context context,
			LinkedList<ThumbnailFolder> listFolders, int flag) {
		this.context = context;
		this.listFolders = listFolders;
		this.flag = flag;
		this.inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 子类把 folder 的封面放进 holder.one..four
	 */
	public abstract void setImage(ThumbnailFolder folder);

	@Override
	public int getCount() {
		return listFolders.size();
	}

	@Override
	public ThumbnailFolder getItem(int position) {
		return listFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
	 * 选中的相册, 键为位置(实时的表, 不是副本)
	 */
	public Map<Integer, ThumbnailFolder> getCheckList() {
		return checkArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lw_thumbnail_folder_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.one = (ImageView) convertView.findViewById(R.id.folder_img_one);
			viewHolder.two = (ImageView) convertView.findViewById(R.id.folder_img_two);
			viewHolder.three = (ImageView) convertView.findViewById(R.id.folder_img_three);
			viewHolder.four = (ImageView) convertView.findViewById(R.id.folder_img_four);
			viewHolder.name = (TextView) convertView.findViewById(R.id.folder_name);
			viewHolder.count = (TextView) convertView.findViewById(R.id.folder_count);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.folder_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ThumbnailFolder folder = getItem(position);
		viewHolder.name.setText(folder.displayName);
		viewHolder.count.setText("(" + folder.picturecount + ")");
		// 复用的格子先清掉上一个相册的封面
		viewHolder.one.setImageDrawable(null);
		viewHolder.two.setImageDrawable(null);
		viewHolder.three.setImageDrawable(null);
		viewHolder.four.setImageDrawable(null);
		if (flag == 2010 || flag == 2011) {
			viewHolder.check.setVisibility(View.VISIBLE);
			viewHolder.check.setChecked(checkArray.containsKey(position));
		} else {
			viewHolder.check.setVisibility(View.GONE);
		}
		holder = viewHolder;
		setImage(folder);
		return convertView;
	}

	protected static class ViewHolder {
		public ImageView one;
		public ImageView two;
		public ImageView three;
		public ImageView four;
		TextView name;
		TextView count;
		CheckBox check;
	}
}
