/*
 * Binds share records to list rows, each showing an icon chosen by share type, the path, the time
 * and the share count. Selection state lives in selectedArray, keyed by list position, and it
 * changes only in multi-select mode. Outside that mode, arrow clicks move a single expanded index
 * instead. Every add, remove and insert changes folderCount under mLock and replaces the selection
 * map, because list positions shift when items change.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Shares;

import java.util.ArrayList;
import java.util.List;

public class CloudShareAdapter extends ArrayAdapter<Shares> {
	private List<Shares> shareList;
	private final Object mLock = new Object();
	private LayoutInflater inflater;
	private SparseBooleanArray selectedArray;
	/**
	 * Set by setMuliMode and toggleMutliMode; it decides whether arrow and row clicks flip
	 * selection or expansion.
	 */
	private Boolean isMutilMode = false;
	private boolean hiddenBack = false;
	private int currentExpandIndex = -1;
	/**
	 * Counts adds and inserts made through this adapter, minus removes; clear resets it and
	 * setFolderCount overwrites it, so it can differ from getCount.
	 */
	private int folderCount = 0;
	private Context context;
	private View.OnClickListener onClickListener;

	public CloudShareAdapter(Context context, List<Shares> objects) {
		super(context, R.layout.lw_cloud_file_list_item, objects);
		this.shareList = objects;
		this.context = context;
		inflater = LayoutInflater.from(context);
		selectedArray = new SparseBooleanArray(getCount());
	}

	public List<Shares> getShareList() {
		return this.shareList;
	}

	public void setItemClick(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setMuliMode(boolean mode) {
		this.isMutilMode = mode;
	}

	public boolean getIsMuliMode() {
		return this.isMutilMode;
	}

	public void toggleMutliMode() {
		isMutilMode = !isMutilMode;

		// Entering multi-select collapses any expanded row and drops earlier selections, while
		// leaving it keeps the selection map as it is.
		if (isMutilMode == true) {
			currentExpandIndex = -1;
			selectedArray = new SparseBooleanArray(getCount());
		}

		notifyDataSetChanged();
	}

	/**
	 * In multi-select the arrow flips the row's selection; otherwise it opens the row, or closes
	 * it when it is already the expanded one.
	 */
	public void toggleArrawClicked(int position) {
		if (isMutilMode) {
			Boolean select = selectedArray.get(position, false);
			selectedArray.put(position, !select);
		} else {
			if (currentExpandIndex == position) {
				currentExpandIndex = -1;
			} else {
				currentExpandIndex = position;
			}
		}
		notifyDataSetChanged();
	}

	public void toggleSelected(int position) {

		if (isMutilMode) {
			Boolean select = selectedArray.get(position, false);
			selectedArray.put(position, !select);
		}
		notifyDataSetChanged();
	}

	/**
	 * Writes the given value for every current position from 0 to getCount()-1, so deselect-all
	 * stores false entries rather than removing them.
	 */
	public void toggleSelectedAll(boolean select) {
		for (int i = 0; i < getCount(); i++) {
			selectedArray.put(i, select);
		}
		notifyDataSetChanged();
	}

	public List<Integer> getSelectedIndexs() {
		List<Integer> ret = new ArrayList<Integer>();
		// Collects the keys whose stored value is true, e.g. entries {1:true, 4:false, 6:true}
		// give [1, 6].
		for (int i = 0; i < selectedArray.size(); i++) {
			int key = selectedArray.keyAt(i);
			Boolean value = selectedArray.get(key, false);
			if (value) {
				ret.add(key);
			}
		}
		return ret;
	}

	public List<Shares> getSelectedItems() {
		List<Shares> ret = new ArrayList<Shares>();
		for (int i = 0; i < selectedArray.size(); i++) {
			int key = selectedArray.keyAt(i);
			Boolean value = selectedArray.get(key, false);
			if (value) {
				ret.add(getItem(key));
			}
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ArrayAdapter#add(java.lang.Object)
	 */
	@Override
	public void add(Shares object) {
		super.add(object);
		synchronized (mLock) {
			folderCount++;
		}
		// 当增删文件后由于改变了列表位置,清除选中
		selectedArray = new SparseBooleanArray(getCount());
	}

	@Override
	public void clear() {
		// The counter, selection and expansion are reset before the superclass empties the list;
		// the size argument to the new map is only an initial capacity.
		folderCount = 0; // 清空计数器
		selectedArray = new SparseBooleanArray(getCount());
		this.currentExpandIndex = -1;
		super.clear();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ArrayAdapter#remove(java.lang.Object)
	 */
	@Override
	public void remove(Shares object) {
		super.remove(object);
		synchronized (mLock) {
			folderCount--;
		}
		// 当增删文件后由于改变了列表位置,清除选中
		this.currentExpandIndex = -1;
		selectedArray = new SparseBooleanArray(getCount());
	}

	public void add(List<Shares> objects) {
		for (Shares d : objects) {
			super.add(d);
			synchronized (mLock) {
				folderCount++;
			}
		}
		// 当增删文件后由于改变了列表位置,清除选中
		selectedArray = new SparseBooleanArray(getCount());
	}

	public void remove(List<Shares> objects) {
		for (Shares d : objects) {
			super.remove(d);
			synchronized (mLock) {
				folderCount--;
			}
		}
		// 当增删文件后由于改变了列表位置,清除选中
		this.currentExpandIndex = -1;
		selectedArray = new SparseBooleanArray(getCount());
	}

	@Override
	public void insert(Shares object, int index) {
		// 插入位置为当前展开项时，清空展开状态
		if (this.currentExpandIndex == index) {
			this.currentExpandIndex = -1;
		}

		super.insert(object, index);
		synchronized (mLock) {
			folderCount++;
		}
		// 当增删文件后由于改变了列表位置,清除选中
		selectedArray = new SparseBooleanArray(getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vg) {
		ViewHolder holder;
		final Shares details = getItem(position);
		final Boolean selected = selectedArray.get(position, false);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lw_share_list_item, vg,
					false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.cb = (ImageView) convertView.findViewById(R.id.imgListPhoto);
			holder.fileSize = (TextView) convertView
					.findViewById(R.id.tvListFileSize);
			holder.name = (TextView) convertView.findViewById(R.id.tvListTitle);
			holder.pic = (ImageView) convertView.findViewById(R.id.imgListPic);
			holder.time = (TextView) convertView.findViewById(R.id.tvListTime);
			holder.count = (TextView) convertView
					.findViewById(R.id.tvShareCount);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// hiddenBack, set through setHiddenBack, hides or shows the back element each time a row
		// is bound.
		if (hiddenBack) {
			convertView.findViewById(R.id.lw_list_item_cloud_back)
					.setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.lw_list_item_cloud_back)
					.setVisibility(View.VISIBLE);
		}

		// The pull-to-refresh list receives each bound view and its position through recycle.
		if (vg instanceof PullToRefreshSwipeListView.InternalListView) {
			((PullToRefreshSwipeListView.InternalListView) vg).recycle(
					convertView, position);
		}

		// cancel focus
		for (int i = 0; i < vg.getChildCount(); i++) {
			// Pressed and selected flags are cleared on every child now in the parent, not only on
			// the row being bound, and a child that was pressed is also logged to standard error.
			if (vg.getChildAt(i).isPressed()) {
				System.err.println("pressed at p=" + position + "i = " + i);
			}
			vg.getChildAt(i).setPressed(false);
			vg.getChildAt(i).setSelected(false);
		}
		// Type 2 uses ic_w_share, and any other type uses ic_w_beshare.
		if (details.getType() == 2) {
			holder.pic.setImageResource(R.drawable.ic_w_share);
		} else {
			holder.pic.setImageResource(R.drawable.ic_w_beshare);
		}

		holder.name.setText(details.getPath());
		holder.time.setText(details.getTime());
		holder.count.setText(Long.toString(details.getCount()));

		return convertView;
	}

	public int getFolderCount() {
		return folderCount;
	}

	/**
	 * Overwrites the counter that add, insert and remove otherwise keep up to date.
	 */
	public void setFolderCount(int folderCount) {
		this.folderCount = folderCount;
	}

	public void clearSelected() {
		selectedArray = new SparseBooleanArray(getCount());
	}

	private class ViewHolder {
		/**
		 * 显示图片
		 */
		ImageView pic;
		/**
		 * 显示图片
		 */
		ImageView cb;
		/**
		 * 标题
		 */
		TextView name;
		/**
		 * 文件大小
		 */
		TextView fileSize;
		/**
		 * 时间
		 */
		TextView time;

		/**
		 * 分享数量
		 */
		TextView count;

	}

	public boolean isHiddenBack() {
		return hiddenBack;
	}

	public void setHiddenBack(boolean hiddenBack) {
		this.hiddenBack = hiddenBack;
	}
}
