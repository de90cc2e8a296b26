/*
 * Lets the user browse cloud folders and pick a destination for a pending move, then returns the
 * chosen path to the caller. The current folder and the folder path are kept in two places that
 * must stay in step: a list of Details and a row of breadcrumb views. Listing folders and creating
 * a folder go through the MoveOperateFactory singleton. Its server replies come back through
 * onResponse, and its list updates arrive through handler messages or the ListOperateCallback
 * methods. The factory is torn down and bound to this activity in onCreate, and torn down again in
 * onDestroy.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.factory.MoveOperateFactory;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.util.PathUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class CloudMoveFileActivity extends BaseHttpActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, ListOperateCallback<Details> {

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	// Folder currently shown. It is the target of every list request and the destination the Move
	// button reports; it starts as the root "/" with ID 0.
	private Details currentDetails;
	private LinearLayout layNav;
	private PullToRefreshListView lv;
	protected ListView listView;
	// Folders from root to the current one. Entry i matches breadcrumb child i of layNav, so any
	// push or pop must update both.
	private List<Details> navigations = new ArrayList<Details>();
	private CloudFileAdapter adapter;
	// Set to 8 before each list request in initDatas and onRefresh.
	private int action = 0;

	// Fetch Size
	private int offset = 0;
	private int limit = 50;
	protected int sort = 0;
	protected int order = 0;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = MelridexContext.application;
		setContentView(R.layout.lw_activity_cloud_file_move);
		// Must run before initDatas, which lists currentDetails.
		resetNavigation();
		// The factory is a shared singleton, so it is cleared and bound to this activity before
		// the first list request is sent.
		MoveOperateFactory.getInstance().destory();
		MoveOperateFactory.getInstance().setParams(this, this);
		initButtonView();
		initListView();
		initDatas();
	}

	@Override
	protected void onDestroy() {
		MoveOperateFactory.getInstance().destory();
		super.onDestroy();
	}

	private void initButtonView() {
		findViewById(R.id.lw_btn_head_left).setOnClickListener(this);
		findViewById(R.id.btnMove).setOnClickListener(this);
		findViewById(R.id.btCancel).setOnClickListener(this);
		findViewById(R.id.btnCreateNewFolder).setOnClickListener(this);
	}

	// Sends command 8 to the move-list operate and command 9 to the create-folder operate; all
	// other commands are dropped.
	@Override
	public void onResponse(int command, Bundle save, boolean success,
			String requestId, Object data,
			MelridexServerException melridexException) {
		switch (command) {

		case 8:
				MoveOperateFactory.getInstance().getMoveListOperate().onResponse(command, save, success, requestId, data, melridexException);
			break;
		case 9:
				MoveOperateFactory.getInstance().getCreateFolderOperate().onResponse(command, save, success, requestId, data, melridexException);
			break;
		default:
			break;
		}
	}

	private void initListView() {
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		listView = lv.getRefreshableView();
		View emptyView = getLayoutInflater().inflate(R.layout.empty, null);
		lv.setEmptyView(emptyView);
		lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (action == 8) {
					action = 8;
				}
			}
		});
		// A pull stamps the current date and time as the last-updated label, then lists the
		// current folder again without the wait indicator.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				action = 8;
				MoveOperateFactory.getInstance().getMoveListOperate().setCanShowWait(false);
				MoveOperateFactory.getInstance().getMoveListOperate()
						.listMoveFile(currentDetails);
			}
		});
		lv.setOnItemClickListener(this);
	}

	// Rebuilds the navigation with only the root entry (path "/", ID and parent ID 0) and its
	// single breadcrumb.
	private void resetNavigation() {
		layNav = (LinearLayout) findViewById(R.id.pathNavigations);
		currentDetails = new Details("/", "retreat");
		currentDetails.setName("根目录");
		currentDetails.setID(0);
		currentDetails.setParentID(0);
		navigations.clear();
		navigations.add(currentDetails);
		addLayoutNav();
	}

	private void initDatas() {
		adapter = new CloudFileAdapter(this, new ArrayList<Details>());
		adapter.setHiddenBack(true);
		adapter.setItemClick(this);
		lv.setAdapter(adapter);
		action = 8;
		MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lw_btn_head_left:
			fallback();
			break;
		case R.id.btCancel:
			finish();
			break;
		case R.id.btnCreateNewFolder:
			// Creates the folder inside the folder now shown, using its path and ID.
			MoveOperateFactory.getInstance().getCreateFolderOperate().createFolder(currentDetails.getPath(), currentDetails.getID());
			break;
		case R.id.btnMove:
			// The destination is the folder now shown.
			StringBuilder toPath = new StringBuilder(currentDetails.getPath());
			StringBuilder fromPath = null;
			// Only the first pending entry with at least two elements is used; element 1 is taken
			// as the Details being moved.
			LinkedHashMap<String, Object[]> runningOther = RunningList
					.getInstance().getMultiOtherList();
			Iterator<String> iter = runningOther.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object[] obj = runningOther.get(key);
				if (obj.length >= 2) {
					Details details = (Details) obj[1];
					fromPath = new StringBuilder(details.getPath());
					break;
				}
			}
			// With no such entry, all checks are skipped and the path is returned directly.
			if (fromPath != null) {
				boolean canotMove = false;
				if ("/".equalsIgnoreCase(fromPath.toString()) && "/".equalsIgnoreCase(toPath.toString())) {
					canotMove = true;
				}				
				// Both paths get a trailing slash, so the destination is compared with the parent
				// of the item being moved. For example, moving "/a/b.txt" into "/a" gives "/a/" on
				// both sides if getParentPath yields "/a".
				toPath.append("/");
				fromPath = new StringBuilder(PathUtils.getParentPath(fromPath.toString())).append("/");
				
				Log.e("this", "toPath " + toPath);
				Log.e("this", "fromPath " + fromPath);
				// 相同路径将直接返回
				if (toPath.toString().equalsIgnoreCase(fromPath.toString()))
					canotMove = true;
				
				// An exact match shows the original-path message and stays on the screen. A match
				// that differs only in case, such as "/A/" against "/a/", falls through to the
				// success message and closes without a result.
				if(toPath.toString().equals(fromPath.toString())){
					Utils.MessageBox(this, "当前路径为原始文件路径，不可移动。");
					return;
				}
				if (canotMove) {
					Utils.MessageBox(this, getString(R.string.move_success));
					finish();
					return ;
				}
			}

			// The caller receives result code 2014 with the chosen folder path under "path".
			Intent intent = getIntent();
			intent.putExtra("path", currentDetails.getPath());
			setResult(2014, intent);
			
			finish();
			break;
		}
	}

	@Override
	public void initMHandler() {
		// Message codes: -100 shows the selection notice, 2 adds and 5 removes the Details in
		// msg.obj, 65537 refreshes the view, and 65538 lists the current folder again.
		this.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				Details details;
				switch (msg.what) {
				case -100:
					Utils.MessageBox(CloudMoveFileActivity.this, CloudMoveFileActivity.this.getResources().getString(R.string.selected_info));
					break;
				case 2:
					details = (Details) msg.obj;
					adapter.add(details);
					break;
				case 5:
					details = (Details) msg.obj;
					adapter.remove(details);
					break;

				case 65537:
					notifyView();
					break;

				case 65538:
					MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
					break;
				default:
					break;
				}
			}
		};
	}

	// Goes up one level. With three levels, it removes entry 2 and breadcrumb 2, makes entry 1
	// current, clears the list and requests its contents. Because size is read before the removal,
	// only a start at root (size 1) closes the activity.
	private void fallback() {
		int size = navigations.size();
		if (size > 1) {
			navigations.remove(size - 1);
			currentDetails = navigations.get(size - 2);

			layNav.removeView(layNav.getChildAt(size - 1));
			adapter.clear();
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
		}

		if (size <= 1)
			finish();
	}

	// Only entries with fileType above 0 are entered; other rows do nothing. Entering pushes the
	// entry, adds its breadcrumb, clears the list and lists the entry.
	private void toggleSelected(int position) {
		Details d = adapter.getItem(position);
		if (d.getFileType() > 0) {
			currentDetails = d;
			navigations.add(currentDetails);
			addLayoutNav();
			adapter.clear();
			MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
		}
	}

	// Cuts the path back to num levels, where num counts from 1. With four levels and num 2,
	// entries and breadcrumbs 3 and 2 are removed and entry 1 becomes current. Clicking the last
	// breadcrumb removes nothing but reloads that folder.
	private void fallback(int num) {
		for (int size = navigations.size(); size > num; size--) {
			navigations.remove(size - 1);
			layNav.removeView(layNav.getChildAt(size - 1));
		}
		currentDetails = navigations.get(num - 1);
		adapter.clear();
		MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
	}

	private void addLayoutNav() {
		// The size after the push is captured, so a click on this breadcrumb returns to exactly
		// this depth.
		final int num = navigations.size();
		View layout = LayoutInflater.from(this).inflate(
				R.layout.folder_path_item, null);
		TextView tv = (TextView) layout.findViewById(R.id.item_text);
		tv.setText(currentDetails.getName());
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fallback(num);
			}
		});
		layNav.addView(layout);
	}

	// The index argument is ignored; new items always go to the top.
	public void insert(Details details, Integer index) {
		adapter.insert(details, 0);
		notifyView();
	}

	public void remove(Details t) {
	}

	public CloudFileAdapter getAdapter() {
		return adapter;
	}

	public void add(Details details) {
		adapter.add(details);
		notifyView();
	}

	// Also ends any running pull-to-refresh animation.
	public void notifyView() {
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
		lv.onRefreshComplete();
	}

	public MyApplication getmApplication() {
		return super.getmApplication();
	}

	// Lists the current folder again through the shared operate.
	public void refresh() {
		MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and goes up one level, closing at root; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fallback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void closeOpenedItems() {

	}

	@Override
	public View getBottomTools() {
		return null;
	}

	@Override
	public int activityType() {
		return MelridexConst.ACTIVITY_CLOUD_FILE_MOVE;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the pull-to-refresh list has a header row at position 0
		int index = position - 1;
		// Positions past the adapter's entries are ignored.
		if (index < adapter.getCount()) {
			toggleSelected(index);
		}
	}
}
