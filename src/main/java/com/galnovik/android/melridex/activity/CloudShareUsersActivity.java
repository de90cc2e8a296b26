/*
 * Screen for the users who share one folder: it adds a user by name, removes single users, or
 * disbands the share. The folder Details and a type come from the launching intent. Type "create"
 * starts with an empty list, and "modify" loads the current users through ShareUserListOperate.
 * Clicks call the share operations from ShareOperateFactory, and their responses arrive by request
 * id in onResponse. The operations update this screen through the callback methods, which change
 * the adapter and the progress and empty views.
 */
package com.galnovik.android.melridex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudUserAdapter;
import com.galnovik.android.melridex.bean.Users;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.share.ShareUserOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.factory.ShareOperateFactory;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Shares;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

public class CloudShareUsersActivity extends BaseHttpActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, ShareUserOperateCallback {
	private CloudUserAdapter adapter;
	protected ListView listView;
	/**
	 * Inflated once and set as the list's empty view; hideProgress and showProgress change the
	 * visibility of its no_file child.
	 */
	View emptyView;
	// 要共享的详情
	private Details shareDetails;
	/**
	 * "create" or "modify" from the intent, compared ignoring case; any other value neither loads
	 * users nor hides the progress bar.
	 */
	private String type;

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
		setContentView(R.layout.lw_activity_share);
		ShareOperateFactory.getInstance().destory();
		ShareOperateFactory.getInstance().setParams(this);
		initView();
		initListView();
		initDatas();
	}

	@Override
	protected void onDestroy() {
		ShareOperateFactory.getInstance().destory();
		super.onDestroy();
	}

	private void initView() {
		findViewById(R.id.lw_btn_head_left).setOnClickListener(this);
		findViewById(R.id.shareSubmit).setOnClickListener(this);
		findViewById(R.id.disShare).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.userList);
		emptyView = getLayoutInflater().inflate(R.layout.empty, null);
		listView.setEmptyView(emptyView);
		((TextView) emptyView.findViewById(R.id.nofile_tv)).setText("没有共享用户");
		// The extras are read here because initDatas, which runs next, uses them; it reads the
		// path, so the caller must supply a Details extra.
		shareDetails = (Details) getIntent().getSerializableExtra("details");
		type = getIntent().getStringExtra("type");
	}

	// 返回到共享列表；
	private void gotoShareList() {
		finish();
	}

	@Override
	public void onResponse(int id, Bundle requestParam, boolean isSucc,
			String message, Object result, MelridexServerException exception) {
		// Each id is sent to one operation: 46 create, 47 cancel, 48 disband, 49 user list.
		switch (id) {
		case 46:
			ShareOperateFactory.getInstance().getShareCreateOperate()
					.onResponse(id, requestParam, isSucc, message, result,
							exception);
			break;
		case 47:
			ShareOperateFactory.getInstance().getShareCancelOperate()
					.onResponse(id, requestParam, isSucc, message, result,
							exception);
			break;
		case 49:
			ShareOperateFactory.getInstance().getShareUserListOperate()
					.onResponse(id, requestParam, isSucc, message, result,
							exception);
			// For the user list, the path, the type and the number of contents are logged after
			// the response is forwarded.
			if (result != null) {
				Shares ret = (Shares) result;
				Log.e("this", "查看被共享列表" + ret.getPath());
				Log.e("this", "查看被共享列表type" + ret.getType());
				Log.e("this", "查看被共享列表" + ret.getContents().size());
			}
			break;
		case 48:
			ShareOperateFactory.getInstance().getShareDisbandOperate()
					.onResponse(id, requestParam, isSucc, message, result,
							exception);
			break;
		}
	}

	private void initListView() {
		adapter = new CloudUserAdapter(this, new ArrayList<Users>());
		adapter.setHiddenBack(true);
		adapter.setItemClick(this);
		listView.setAdapter(adapter);
		// 为listview添加一个空视图
		listView.setEmptyView(emptyView);
	}

	private void initDatas() {
		TextView textView = (TextView) this.findViewById(R.id.sharePath);
		textView.setText(this.shareDetails.getPath());
		// A new share has no users yet, so progress is hidden at once and the empty view shows; an
		// existing share loads its users first.
		if ("create".equalsIgnoreCase(this.type)) {
			hideProgress();
		} else if ("modify".equalsIgnoreCase(this.type)) {
			ShareOperateFactory.getInstance().getShareUserListOperate()
					.listUser(shareDetails);
		}
	}

	public boolean check() {
		// True when the device has a network connection.
		return !Utils.hasNoNet(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.lw_btn_head_left) {
			gotoShareList();
		} else if (id == R.id.btCancel) {
			gotoShareList();
		} else if (id == R.id.shareSubmit) {
			submitShare();
		} else if (id == R.id.cancelShare) {
			// The row position comes from the tag of the clicked view, read as an Integer, and
			// picks the user to remove.
			int pos = (Integer) v.getTag();
			Users users = adapter.getItem(pos);
			ShareOperateFactory.getInstance().getShareCancelOperate()
					.cancelShare(shareDetails, users);
		} else if (id == R.id.disShare) {
			// The owner flag is set to true before the disband request is sent.
			ShareOperateFactory.getInstance().getShareDisbandOperate()
					.setOwner(true);
			ShareOperateFactory.getInstance().getShareDisbandOperate()
					.diasband(shareDetails);
		}
	}

	public void submitShare() {
		EditText editText = (EditText) findViewById(R.id.userInputText);
		String name = editText.getText().toString();
		// Only an exactly empty string is refused; a name made only of spaces is sent. One name
		// goes in each request, wrapped in an array.
		if ("".equalsIgnoreCase(name)) {
			Utils.MessageBox(this, "共享用户名不能为空");
		} else {
			hideKeyboard();
			String[] usernames = new String[] { name };
			// The factory is bound to this activity again before createShare.
			ShareOperateFactory.getInstance().setParams(this);
			ShareOperateFactory.getInstance().getShareCreateOperate()
					.createShare(shareDetails.getPath(), usernames);
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the focused view, normally the name input, to close the
		// keyboard.
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void insert(Users details, Integer index) {
		// Users are matched by user name, so an entry with the same name as a listed one is
		// ignored; new users go to the top, whatever the index, and the list is not refreshed
		// here.
		List<Users> user = adapter.getShareList();
		for (Users u : user) {
			if (u.getUserName().equals(details.getUserName()))
				return;
		}
		adapter.insert(details, 0);

	}

	@Override
	public void remove(Users details) {
		adapter.remove(details);
	}

	public CloudUserAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void add(Users details) {
		adapter.add(details);
		notifyView();
	}

	@Override
	public void notifyView() {
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public MyApplication getmApplication() {
		return super.getmApplication();
	}

	@Override
	public void refresh() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			gotoShareList();
			return true;
		}
		// Back is consumed and closes the screen; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, long id) {
	}

	@Override
	public void initMHandler() {
	}

	@Override
	public void clear() {
		adapter.clear();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void setNotifyOnChange(boolean notifyOnChange) {
		adapter.setNotifyOnChange(notifyOnChange);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public void hideProgress() {
		// When the list is still empty after loading, the empty view's no_file message is shown.
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		if (adapter.getCount() == 0) {
			emptyView.findViewById(R.id.no_file).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showProgress() {
		findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		// While a request runs, the no_file message is hidden so it does not appear together with
		// the progress bar.
		emptyView.findViewById(R.id.no_file).setVisibility(View.GONE);
	}

}
