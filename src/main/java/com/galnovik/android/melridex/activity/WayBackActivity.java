/*
 * Shows the history of backed-up contact versions in a pull-to-refresh swipe list and restores the
 * contacts to a chosen version. Each resume and each pull calls pullData, which asks the history
 * operate from ContactsOperateFactory to fetch. Server replies come back through onResponse, are
 * forwarded to that operate and end any running refresh. reBackData starts a RestoreContactsTask
 * that reports through mHandler, which ContactStatus also holds, and that handler drives a
 * progress dialog until a result message arrives.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.base.BaseAuthenticateActivity;
import com.galnovik.android.melridex.adapter.WayBackAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.contact.ContactStatus;
import com.galnovik.android.melridex.operate.factory.ContactsOperateFactory;
import com.galnovik.android.melridex.task.contacts.RestoreContactsTask;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.load.WaitProgressRestoreDialog;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.galnovik.android.melridex.widget.swipelistview.SwipeListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.LContactCount;
import com.melridex.client.beans.LContactHistory;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;

/**
 * Activity  通讯录历史备份
 *	拉取已备份通讯录的历史版本列表，并可还原到指定版本
 * */
public class WayBackActivity extends BaseAuthenticateActivity implements View.OnClickListener, ItemOperateCallback
{
	private WayBackAdapter adapter;

	private PullToRefreshSwipeListView dateListView;
	protected SwipeListView listView;
	
	/**
	 * Set when a restore starts and cleared only by the success or failure case in mHandler.
	 */
	protected boolean isRestoring = false; //是否正在还原联系人
	/**
	 * Created anew for each restore; the handler's result, permission and progress cases all use
	 * it, so those messages must not arrive before reBackData has assigned it.
	 */
	WaitProgressRestoreDialog waitProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_activity_way_back);
		init();
	}

	@SuppressLint("InflateParams")
	public void init() 
	{
		// Registers this activity with the shared factory before any operate is taken from it;
		// pullData and onResponse both reach the history operate through the same factory.
		ContactsOperateFactory.getInstance().setParams(this, this);
		this.adapter = new WayBackAdapter(this, new ArrayList<>());
		View footView = getLayoutInflater().inflate(R.layout.lw_list_contact_history_foot, null);
		dateListView = (PullToRefreshSwipeListView) PullToRefreshSwipeListView.class.cast(findViewById(R.id.lw_activity_way_bak_list));
		View emptyView = getLayoutInflater().inflate(R.layout.history_empty, null);
		// The empty view replaces the list while the adapter holds no rows.
		dateListView.setEmptyView(emptyView);
		TextView textView = (TextView)findViewById(R.id.nofile_tv);
		textView.setText(this.getResources().getText(R.string.lw_way_bak_none_history));
		listView = dateListView.getRefreshableView();
		// The footer is added before setAdapter, since older ListView versions accept footers only
		// before an adapter is set.
		listView.addFooterView(footView);
        footView.setVisibility(View.VISIBLE);
        listView.requestFocus();
		listView.setAdapter(adapter);
		// Passes the inner SwipeListView's own scroll listener to the wrapper, so scroll events
		// reach the swipe list.
		dateListView.setOnScrollListener(dateListView.getRefreshableView().getScrollListener());
		dateListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<SwipeListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<SwipeListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Closes any swiped-open rows whenever a pull starts or changes state, so no row
				// stays open during a refresh.
				refreshView.getRefreshableView().closeOpenedItems();
			}
		});
		dateListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
				// The spinner started by this pull is stopped in onResponse once a reply arrives.
				pullData();
			}
		});
	}
	
	public void showWait() {
		this.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		this.findViewById(R.id.no_file).setVisibility(View.GONE);
	}

	@Override
	public void updateLocation(Integer[] value) {
	}

	@Override
	public void updateRemote(LContactCount count) {
	}

	public void hideWait(boolean isShowEmpty) {
		this.findViewById(R.id.progressbar).setVisibility(View.GONE);
		// Only ever shows the empty hint; showWait is the method that hides it again.
		if(isShowEmpty) this.findViewById(R.id.no_file).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		ContactsOperateFactory.getInstance().destory();
		// Clears the shared handler only while it is still this activity's, so a handler
		// registered later by another screen is left in place.
		if (ContactStatus.getInstance().getmHandler() == mHandler) {
			ContactStatus.getInstance().setmHandler(null);
		}

		super.onDestroy();
	}

	public void pullData()
	{
		ContactsOperateFactory.getInstance().getContactsHistoryOperate().pullHistory();
	}

	public WayBackAdapter getAdapter()
	{
		return adapter;
	}

	@Override
	public void onClick(View v)
	{
		
	}
	
	@Override
	public void onResponse(int id, Bundle extras,boolean isUseLegacy, String result, Object obj, MelridexServerException e)
	{
		ContactsOperateFactory.getInstance().getContactsHistoryOperate().onResponse(id, extras,isUseLegacy, result, obj, e);
		// Ends the pull spinner after any response, success or error, before the base class
		// dismisses its wait dialog and handles ids 18 and 31.
		if (this.dateListView.isRefreshing())
		{
			this.dateListView.onRefreshComplete();
		}
		super.onResponse(id, extras,isUseLegacy,result,obj,e);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs after the base resume, which may also start the account request, so the history is
		// reloaded each time the screen comes back to the front.
		pullData();
	}

	@Override
	public void changeSycnStatus(boolean status) {
		
	}

	@Override
	public void loadDefaultTip(boolean b) {
		
	}
	
	public void reBackData(LContactHistory logInfo) {
		
		isRestoring = true;
		if(MelridexContext.SDK_INT >= 11){
			//API 11 起使用并行线程池执行
			new RestoreContactsTask(this,mHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logInfo);
		}else{			
			new RestoreContactsTask(this,mHandler).execute(logInfo);
		}
		// The dialog is shown after the task starts; when reBackData runs on the UI thread,
		// handler messages are handled only after it returns, so the dialog exists by then.
		waitProgressDialog = new WaitProgressRestoreDialog(this);
		// Not cancelable, so only the handler's result and permission cases close it.
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.show();
	}
	
	@Override
	@SuppressLint("HandlerLeak")
	public void initMHandler() {
		// Built in initMHandler, which BaseHttpActivity.onCreate calls on the UI thread, so every
		// case below runs on the main thread and may touch views.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					waitProgressDialog.dismiss();
					Utils.MessageBox(WayBackActivity.this,
							"还原到指定版本成功");
					isRestoring = false;
					break;
				case 98:
					waitProgressDialog.dismiss();
					Utils.MessageBox(WayBackActivity.this,
							"还原到指定版本失败");
					isRestoring = false;
					break;
				case 102:
					//通讯录读写权限不足
					waitProgressDialog.dismiss();
					Utils.MessageBox(WayBackActivity.this,
							"通讯录读写权限不足，请到权限管理中设置");
					break;
				case 97:
					// The progress arrives as a text number and is truncated to an int: "42.7"
					// becomes 42.
					String percentString = msg.obj.toString();
					int progressval = Float.valueOf(percentString)
							.intValue();
					waitProgressDialog.setProgress(progressval);
					break;
				}
			}
		};
		// Also publishes the handler through ContactStatus; onDestroy removes it only while it is
		// still the registered one.
		ContactStatus.getInstance().setmHandler(mHandler);
	}
	
	@Override
	public Handler getmHandler() {
		return mHandler;
	}
}
