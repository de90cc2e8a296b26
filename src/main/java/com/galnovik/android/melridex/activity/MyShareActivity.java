/*
 * Shows the user's shares in a pull-to-refresh list and opens a detail screen when a share is
 * tapped. ShareOperateFactory is a shared singleton whose share-list operation is bound to this
 * activity. Before each request it is reset with destory() and re-bound, in onResume and on
 * pull-to-refresh, and it is released in onDestroy. Results arrive through onResponse with id 45,
 * which forwards them to that operation, and through mHandler messages that refresh the view or
 * repeat the request. The head bar's right button opens a picker whose result (request code 0) is
 * passed on to CloudShareUsersActivity.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudShareAdapter;
import com.galnovik.android.melridex.bean.Share;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.factory.ShareOperateFactory;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.EmptyView;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Shares;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;

/**
 * Activity:我的分享
 */
@SuppressLint({"HandlerLeak","DefaultLocale"})
public class MyShareActivity extends BaseHttpActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private int action;
	// The list's empty-state view, built in initListView and returned by progressView.
	View emptyView;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	private HeadBar headBar;
	protected ListView listView;
	private CloudShareAdapter adapter;
	private PullToRefreshListView lv;
	protected int sort = 0;
	protected int order = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Reset, re-bind, then request, so every return to this screen reloads the share list.
		ShareOperateFactory.getInstance().destory();
		ShareOperateFactory.getInstance().setParams(this);
		ShareOperateFactory.getInstance().getShareListOperate().listShare();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = MelridexContext.application;
		setContentView(R.layout.lw_activity_my_share);
		// No request is made here; onResume, which always follows onCreate, issues the first
		// listShare.
		ShareOperateFactory.getInstance().destory();
		ShareOperateFactory.getInstance().setParams(this, null);
		initView();
		initListView();
		initDatas();
	}
	
	@Override
	protected void onDestroy() {
		// The factory is released before super.onDestroy so it no longer refers to this activity.
		ShareOperateFactory.getInstance().destory();
		super.onDestroy();
	}

	private void initView() {
		headBar = (HeadBar) findViewById(R.id.lw_headbar);
		headBar.getRightItem().setOnClickListener(this);
		headBar.getLeftItem().setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			try {
				// Any failure while reading the result, such as data being null, is caught and
				// logged, and nothing is opened.
				Details shareDetails = (Details) data.getSerializableExtra("details");
				String type = data.getStringExtra("type");
				Intent it = new Intent(this, CloudShareUsersActivity.class);
				it.putExtra("details", shareDetails);
				it.putExtra("type", type);
				
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
				MLog.e(getClass().getSimpleName(), "## create camera error : " + e.getMessage());
			}
			break;
		}
	}

	private void initListView() {
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		listView = lv.getRefreshableView();
		// Shown by the list whenever it has no rows, using share-specific text and image.
		final EmptyView emptyViewCreate = new EmptyView(this);
		emptyView = emptyViewCreate.getEmptyView();
		lv.setEmptyView(emptyView);
		emptyViewCreate.setEmpytDescription(getResources().getString(R.string.no_share_text));
		emptyViewCreate.setEmptyImageResource(R.drawable.lw_empty_share);

		lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (action == 8) {
					action = 8;
				}
			}
		});
		//刷新==分享列表
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Same sequence as onResume, except setCanShowWait(false) is called on the
				// operation before listing.
				ShareOperateFactory.getInstance().destory();
				ShareOperateFactory.getInstance().setParams(MyShareActivity.this);
				ShareOperateFactory.getInstance().getShareListOperate().setCanShowWait(false);
				ShareOperateFactory.getInstance().getShareListOperate().listShare();
			}
		});
		// Positions passed to onItemClick include the list's header row and are shifted there.
		lv.setOnItemClickListener(this);//点击进入详情=分享用户列表
	}

	private void initDatas() {
		adapter = new CloudShareAdapter(this, new ArrayList<Shares>());
		adapter.setHiddenBack(true);
		adapter.setItemClick(this);
		lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.lw_btn_head_left) {
			gotoEntry();
		} else if (id == R.id.lw_head_btn_right) {
			// The share picker opens only while a network connection is available.
			if (check()) {
				Intent it = new Intent(this, CloudShareSelectActivity.class);
				startActivityForResult(it, 0);
			}
		}
	}
	
	public boolean check(){
		if(Utils.hasNoNet(this))
			return false;
		return true;
	}

	private void gotoEntry() {
		finish();
	}

	@Override
	public void onResponse(int id, Bundle req, boolean result, String msg, Object param, MelridexServerException serverErr) {
		switch (id) {
		// 45 is the only response id handled; the operation's context is pointed back at this
		// activity before it processes the result.
		case 45:
			ShareOperateFactory.getInstance().getShareListOperate().setContext(this);
			ShareOperateFactory.getInstance().getShareListOperate().onResponse(id, req,  result,  msg,  param,  serverErr);
			// The size checks keep the log calls from reading entries that are not there: the
			// first entry is logged only when one exists, the second only when two do.
			if(param!=null){
				Shares ret = (Shares) param;
				Log.e("this", "getCount "+ret.getCount());
				Log.e("this", "getCount "+ret.getPath());
				if (ret.getContents() != null && ret.getContents().size() > 0) {
					Log.e("this", "getContents "+ret.getContents().get(0).getCount());
					Log.e("this", "getContents "+ret.getContents().get(0).getPath());
					Log.e("this", "getContents "+ret.getContents().get(0).getTime());
					Log.e("this", "getContents "+ret.getContents().get(0).getUid());
				}
				if (ret.getContents() != null && ret.getContents().size() > 1) {
					Log.e("this", "getContents "+ret.getContents().get(1).getCount());
					Log.e("this", "getContents "+ret.getContents().get(1).getTime());
					Log.e("this", "getContents "+ret.getContents().get(1).getUid());
				}
			}
			break;
		}
	}

	@Override
	public void initMHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 65537 redraws the list, 65538 requests it again, and -100 shows the
				// selected_info message; other codes are ignored.
				case 65537:
					notifyView();
					break;
				case 65538:
					ShareOperateFactory.getInstance().getShareListOperate().listShare();
					break;
				case -100:
					Utils.MessageBox(MyShareActivity.this, getResources().getString(R.string.selected_info));
					break;
				}
			}
		};
	}

	private void toggleSelected(int position) {
		Shares d = adapter.getItem(position);
		// Type 2 opens the share's user list in "modify" mode and type 3 opens
		// CloudBeShareUserActivity; any other type does nothing.
		if(d.getType()==2l){
			Details currentDetails = new Details();
			currentDetails.setPath(d.getPath());
			Intent it = new Intent(this, CloudShareUsersActivity.class);
			it.putExtra("details", currentDetails);
			it.putExtra("type", "modify");//表示是从列表发起
			startActivity(it);
		}else if(d.getType()==3l){
			// The list item's fields are copied into a Share, which is what
			// CloudBeShareUserActivity receives under "share".
			Share share = new Share();
			share.setCount(d.getCount());
			share.setPath(d.getPath());
			share.setTime(d.getTime());
			share.setType(d.getType());
			share.setUid(d.getUid());
			Intent it = new Intent(this, CloudBeShareUserActivity.class);
			it.putExtra("share", share);
			startActivity(it);
		}
	}
	
	public CloudShareAdapter getAdapter() {
		return adapter;
	}

	public void add(Shares details) {
		adapter.add(details);
		notifyView();
	}

	public void notifyView() {
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
		// Also ends any pull-to-refresh in progress, so the header collapses once new data is
		// shown.
		lv.onRefreshComplete();
	}
	@Override
	public MyApplication getmApplication() {
		return super.getmApplication();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list counts its header row, so row 1 maps to adapter item 0.
		// Positions past the last item are ignored.
		int nPosition = position - 1;
		if (nPosition < adapter.getCount()) {
			toggleSelected(nPosition);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			gotoEntry();
			return true;
		}
		// Only Back is reported as handled, and it only finishes the activity; other keys get
		// the default handling.
		return super.onKeyDown(keyCode, event);
	}

	public View progressView() {
		return emptyView;
	}
}
