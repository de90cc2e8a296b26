package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.SetDataTaskAdapter;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.swipelistview.SwipeListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.enums.ThumbFormat;
import com.melridex.client.api.enums.ThumbSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 云端文件列表的适配器。每行前景显示图标、名称、大小和时间，背景放下载/移动/删除/重命名/外链按钮，
 * 按钮的 tag 是行的位置。多选模式下前景显示勾选框，选中状态按位置记录，增删数据后清空。
 */
public class CloudFileAdapter extends ArrayAdapter<Details> implements SetDataTaskAdapter {

	private LayoutInflater inflater;
	private Context context;
	private SparseBooleanArray selectedArray = new SparseBooleanArray();
	private boolean isMutilMode = false;
	private boolean hiddenBack = false;
	private View.OnClickListener onClickListener;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	public CloudFileAdapter(Context context, List<Details> objects) {
		super(context, R.layout.lw_cloud_file_list_item, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 行内按钮的点击监听
	 */
	public void setItemClick(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * true 时不显示行内按钮（如移动目标选择页）
	 */
	public void setHiddenBack(boolean hiddenBack) {
		this.hiddenBack = hiddenBack;
	}

	public boolean getIsMuliMode() {
		return isMutilMode;
	}

	public void setMuliMode(boolean mode) {
		this.isMutilMode = mode;
		notifyDataSetChanged();
	}

	/**
	 * 切换多选模式，进入时清空选中。
	 */
	public void toggleMutliMode() {
		isMutilMode = !isMutilMode;
		if (isMutilMode) {
			selectedArray = new SparseBooleanArray();
		}
		notifyDataSetChanged();
	}

	/**
	 * 多选模式下切换该行的选中
	 */
	public void toggleSelected(int position) {
		if (isMutilMode) {
			selectedArray.put(position, !selectedArray.get(position, false));
		}
		notifyDataSetChanged();
	}

	public void toggleSelectedAll(boolean select) {
		for (int i = 0; i < getCount(); i++) {
			selectedArray.put(i, select);
		}
		notifyDataSetChanged();
	}

	public void clearSelected() {
		selectedArray = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return getSelectedItems().size();
	}

	public List<Details> getSelectedItems() {
		List<Details> ret = new ArrayList<Details>();
		for (int i = 0; i < selectedArray.size(); i++) {
			int key = selectedArray.keyAt(i);
			if (selectedArray.valueAt(i) && key < getCount()) {
				ret.add(getItem(key));
			}
		}
		return ret;
	}

	/**
	 * 选中的文件数
	 */
	public Integer getSelectFileCountInteger() {
		int n = 0;
		for (Details d : getSelectedItems()) {
			if (d.getFileType() == 0) {
				n++;
			}
		}
		return n;
	}

	/**
	 * 选中的文件夹数
	 */
	public Integer getSelectFolderCountInteger() {
		return getSelectedCount() - getSelectFileCountInteger();
	}

	/**
	 * 列表中的文件夹数
	 */
	public int getFolderCount() {
		int n = 0;
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getFileType() > 0) {
				n++;
			}
		}
		return n;
	}

	public List<Details> getAllDetail() {
		List<Details> ret = new ArrayList<Details>();
		for (int i = 0; i < getCount(); i++) {
			ret.add(getItem(i));
		}
		return ret;
	}

	/**
	 * 有缩略图的文件（图片），按列表顺序
	 */
	public List<Details> getAllImages() {
		List<Details> ret = new ArrayList<Details>();
		for (int i = 0; i < getCount(); i++) {
			Details d = getItem(i);
			if (isImage(d)) {
				ret.add(d);
			}
		}
		return ret;
	}

	/**
	 * 列表位置换算成它在 {@link #getAllImages()} 中的位置
	 */
	public int getImagesPostion(int position) {
		int index = 0;
		for (int i = 0; i < position && i < getCount(); i++) {
			if (isImage(getItem(i))) {
				index++;
			}
		}
		return index;
	}

	private boolean isImage(Details d) {
		return d.getFileType() == 0 && d.isThumbExists();
	}

	public boolean isExist(Details details) {
		return getPosition(details) >= 0;
	}

	@Override
	public void add(Details object) {
		super.add(object);
		selectedArray = new SparseBooleanArray();
	}

	@Override
	public void add(List<Details> objects) {
		for (Details d : objects) {
			super.add(d);
		}
		selectedArray = new SparseBooleanArray();
	}

	@Override
	public void insert(Details object, int index) {
		super.insert(object, index);
		selectedArray = new SparseBooleanArray();
	}

	@Override
	public void remove(Details object) {
		super.remove(object);
		selectedArray = new SparseBooleanArray();
	}

	@Override
	public void remove(List<Details> objects) {
		for (Details d : objects) {
			super.remove(d);
		}
		selectedArray = new SparseBooleanArray();
	}

	@Override
	public void clear() {
		selectedArray = new SparseBooleanArray();
		super.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vg) {
		ViewHolder holder;
		Details details = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lw_cloud_file_list_item, vg, false);
			holder = new ViewHolder();
			holder.back = convertView.findViewById(R.id.lw_list_item_cloud_back);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cbListArraw);
			// 选中状态由列表决定，勾选框本身不接收点击
			holder.cb.setClickable(false);
			holder.cb.setFocusable(false);
			holder.pic = (ImageView) convertView.findViewById(R.id.imgListPic);
			holder.photo = (ImageView) convertView.findViewById(R.id.imgListPhoto);
			convertView.findViewById(R.id.tvShareCount).setVisibility(View.GONE);
			holder.name = (TextView) convertView.findViewById(R.id.tvListTitle);
			holder.fileSize = (TextView) convertView.findViewById(R.id.tvListFileSize);
			holder.time = (TextView) convertView.findViewById(R.id.tvListTime);
			holder.buttons = new View[] { convertView.findViewById(R.id.btnListDownload),
					convertView.findViewById(R.id.btnListMove),
					convertView.findViewById(R.id.btnListDelete),
					convertView.findViewById(R.id.btnListRename),
					convertView.findViewById(R.id.btnListLink) };
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.back.setVisibility(hiddenBack ? View.GONE : View.VISIBLE);
		for (View button : holder.buttons) {
			button.setTag(position);
			button.setOnClickListener(onClickListener);
		}
		if (vg instanceof SwipeListView) {
			((SwipeListView) vg).recycle(convertView, position);
		}

		if (isMutilMode) {
			holder.cb.setVisibility(View.VISIBLE);
			holder.cb.setChecked(selectedArray.get(position, false));
		} else {
			holder.cb.setVisibility(View.GONE);
		}

		holder.name.setText(details.getName());
		if (details.getFileType() > 0) {
			holder.fileSize.setText("");
		} else {
			holder.fileSize.setText(Utils.getSize(details.getSize()));
		}
		holder.time.setText(details.getModifyTime() > 0 ? Utils.toDate(details.getModifyTime()) : "");

		// 有缩略图的图片显示缩略图，其余显示类型图标
		holder.pic.setImageResource(Utils.getDetailsIcon(context, details));
		holder.pic.setVisibility(View.VISIBLE);
		holder.photo.setVisibility(View.GONE);
		if (isImage(details) && MelridexContext.mApi != null && ImageLoader.getInstance().isInited()) {
			try {
				String link = MelridexContext.mApi.thumbLink(details.getPath(), details.getVersion(),
						ThumbSize.ICON_128x128, ThumbFormat.JPEG);
				ImageLoader.getInstance().displayImage(link, holder.photo, options);
				holder.photo.setVisibility(View.VISIBLE);
				holder.pic.setVisibility(View.GONE);
			} catch (Exception e) {
				// 取不到缩略图地址时保留类型图标
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		View back;
		/** 多选标记 */
		CheckBox cb;
		/** 类型图标 */
		ImageView pic;
		/** 图片缩略图 */
		ImageView photo;
		TextView name;
		TextView fileSize;
		TextView time;
		View[] buttons;
	}
}
