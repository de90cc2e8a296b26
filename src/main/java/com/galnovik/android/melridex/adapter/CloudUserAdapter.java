/*
 * Shows a list of users, each row holding a name and a button, and tags that button with its row
 * position so one shared click listener can tell which row was pressed. Beside the ArrayAdapter's
 * own list it keeps a running user count, raised or lowered by each add, insert and remove
 * override and reset by clear. It also keeps a selection map keyed by position, which each list
 * change replaces with an empty one because positions move. Multi mode, the expanded index and the
 * hidden-back flag are held here for callers to set and read.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galnovik.android.melridex.bean.Users;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudUserAdapter extends ArrayAdapter<Users> {

	private List<Users> shareList;

	private LayoutInflater inflater;

	private final Object mLock = new Object();

	private Context context;

	private Boolean isMutilMode = false;

	private SparseBooleanArray selectedArray;

	private int currentExpandIndex = -1;

	private int userCount = 0;

	private View.OnClickListener onClickListener;

	private Map<String, Boolean> detailsMap;

	private boolean hiddenBack = false;

	public CloudUserAdapter(Context context, List<Users> shareList) {
		super(context, R.layout.lw_share_user_item_of, shareList);
		this.shareList = shareList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The constructor argument is only an initial capacity, so the selection starts empty
		// whatever the list size.
		selectedArray = new SparseBooleanArray(getCount());
	}

	public List<Users> getShareList() {
		return shareList;
	}

	public void setItemClick(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setMuliMode(boolean isMutliMode) {
		this.isMutilMode = isMutliMode;
	}

	public boolean getIsMuliMode() {
		return isMutilMode;
	}

	/**
	 * Turning multi mode on drops the expanded row and any selection, while turning it off keeps
	 * them, and both cases redraw the list.
	 */
	public void toggleMutliMode() {
		isMutilMode = !isMutilMode;
		if (isMutilMode) {
			currentExpandIndex = -1;
			selectedArray = new SparseBooleanArray(getCount());
		}
		notifyDataSetChanged();
	}

	/**
	 * Walks only the positions stored in the sparse array and keeps those mapped to true, so a map
	 * of {0:true, 3:false} yields just item 0. Each position goes through getItem, which is why
	 * every list change below rebuilds the map rather than leaving stale positions behind.
	 */
	public List<Users> getSelectedItems() {
		List<Users> list = new ArrayList<Users>();
		for (int i = 0; i < selectedArray.size(); i++) {
			int key = selectedArray.keyAt(i);
			Boolean hasSelected = selectedArray.get(key, false);
			if (hasSelected) {
				list.add(getItem(key));
			}
		}
		return list;
	}

	@Override
	public void add(Users object) {
		super.add(object);
		// The lock covers only the counter, not the superclass add or the selection reset.
		synchronized (mLock) {
			userCount++;
		}
		selectedArray = new SparseBooleanArray(getCount());
	}

	@Override
	public void clear() {
		// The selection is rebuilt before super.clear, so its capacity is based on the old count,
		// which affects capacity only.
		userCount = 0;
		selectedArray = new SparseBooleanArray(getCount());
		currentExpandIndex = -1;
		super.clear();
	}

	@Override
	public void remove(Users object) {
		super.remove(object);
		synchronized (mLock) {
			userCount--;
		}
		currentExpandIndex = -1;
		selectedArray = new SparseBooleanArray(getCount());
	}

	/**
	 * Adds through super.add one user at a time, raising the counter for each, and rebuilds the
	 * selection once after the loop.
	 */
	public void add(List<Users> userList) {
		for (Users d : userList) {
			super.add(d);
			synchronized (mLock) {
				userCount++;
			}
		}
		selectedArray = new SparseBooleanArray(getCount());
	}

	public void remove(List<Users> userList) {
		for (Users d : userList) {
			super.remove(d);
			synchronized (mLock) {
				userCount--;
			}
		}
		currentExpandIndex = -1;
		selectedArray = new SparseBooleanArray(getCount());
	}

	@Override
	public void insert(Users object, int index) {
		// The expanded index is cleared only when the insert lands exactly on it, and other
		// indexes are left unchanged.
		if (currentExpandIndex == index) {
			currentExpandIndex = -1;
		}
		super.insert(object, index);
		synchronized (mLock) {
			userCount++;
		}
		selectedArray = new SparseBooleanArray(getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vg) {
		ViewHolder viewHolder = null;
		final Users details = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lw_share_user_item_of, vg, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.itemUsername = (TextView) convertView.findViewById(R.id.item_username);
			viewHolder.cancelShare = (Button) convertView.findViewById(R.id.cancelShare);
			// The listener is attached only when a row is first inflated, and recycled rows keep
			// it, so setItemClick has to run before rows are built.
			viewHolder.cancelShare.setOnClickListener(onClickListener);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Set again on every bind because a recycled row may now stand for a different position.
		viewHolder.cancelShare.setTag(position);
		viewHolder.itemUsername.setText(details.getUserName());
		return convertView;
	}

	/**
	 * Returns the running counter, not getCount(), and setFolderCount overwrites that counter
	 * directly.
	 */
	public int getFolderCount() {
		return userCount;
	}

	public void setFolderCount(int folderCount) {
		this.userCount = folderCount;
	}

	public void clearSelected() {
		selectedArray = new SparseBooleanArray(getCount());
	}

	private class ViewHolder {
		TextView itemUsername;
		Button cancelShare;
	}

	public boolean isHiddenBack() {
		return hiddenBack;
	}

	public void setHiddenBack(boolean hiddenBack) {
		this.hiddenBack = hiddenBack;
	}

}
