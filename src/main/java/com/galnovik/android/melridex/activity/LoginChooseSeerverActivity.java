/*
 * Lists the saved server addresses and marks the default one, which the user changes by tapping a
 * row and removes with a confirmed long press. The head bar's add button opens the add-server
 * screen. The list is rebuilt from preferences in onResume, so addresses added there appear on
 * return. The field pos holds the index of the default row and is kept in step by getAddress,
 * toggleSelected and deleteAddr. After each load and each tap, selectService copies the stored
 * default into MelridexContext.mServerInfo and starts a CheckServersTask for it.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnovik.android.melridex.adapter.ServerAddrAdapter;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.SharedPreferencesHandler;
import com.galnovik.android.melridex.task.service.CheckServersTask;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity:服务器列表
 */
public class LoginChooseSeerverActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ServerAddrAdapter adapter;
	private ListView lv;
	private HeadBar headBar;
	private SharedPreferences prefs;
	/**
	 * Own copy of the stored address set, filled by getAddress; deleteAddr removes from it and
	 * writes it back, so it must be loaded first, which onResume does.
	 */
	private Set<String> addrs;
	
	/**
	 * Index of the default row in the adapter; -1 means no row is the default.
	 */
	private int pos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_activity_login_servers);
		headBar = (HeadBar) findViewById(R.id.lw_headbar);
		headBar.getRightItem().setOnClickListener(this);
		
		initListView();
	}

	private void initListView() {
		// The adapter is created once; onResume clears and refills it each time.
		if (adapter == null) {
			adapter = new ServerAddrAdapter(this, new ArrayList<ServerBean>());
		}
		lv = (ListView) findViewById(R.id.lw_address_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
//		重置pos;
		pos = -1;
		List<ServerBean> list = getAddress();
		adapter.clear();
		for (int i = 0; i < list.size(); i++) {
			adapter.add(list.get(i));
		}
		//设置选中状态
		adapter.setSelectedId(pos);
		//进去就检查服务器有无选择
		selectService();
	}

	/**
	 * Writes the stored default (an empty string when none is set) to MelridexContext.mServerInfo
	 * and starts a CheckServersTask for it.
	 */
	public void selectService() {
		if (prefs == null) {
			prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, Context.MODE_PRIVATE);
		}
		String defAddr = prefs.getString("default_ServerAddress", "");
		MelridexContext.mServerInfo.setUrl(defAddr);
		// executeOnExecutor exists only from API 11; it runs the check on the thread pool rather
		// than the serial executor.
		if (MelridexContext.SDK_INT >= 11) {
			new CheckServersTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, defAddr);
		}else{
			new CheckServersTask(this).execute(defAddr);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == headBar.getRightItem().getId()) {
//			add 
			Intent intent = new Intent(LoginChooseSeerverActivity.this, LoginAddSeerverActivity.class);
			// No result is awaited; onResume reloads the list when this screen comes back.
			startActivity(intent);
		}
	}

	private List<ServerBean> getAddress() {
		if (prefs == null) {
			prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, Context.MODE_PRIVATE);
		}
//		获取默认地址 - key=default_ServerAddress value=String
		String defAddr = prefs.getString("default_ServerAddress", "");
//		获取地址集合 - key=ServerAddress value=Set<String>
		List<ServerBean> list = new ArrayList<ServerBean>();
		Set<String> defValues = new LinkedHashSet<String>();
		if (MelridexContext.SDK_INT < 11) {
			addrs = SharedPreferencesHandler.getStringSet(prefs, "ServerAddress", defValues);
		}else{
			// Copied into a new set so deleteAddr's removals change this copy, not the set handed
			// back by the preferences.
			addrs = new LinkedHashSet<String>(prefs.getStringSet("ServerAddress", defValues));
		}
		Iterator<String> it = addrs.iterator();
		int index = 0;
		while (it.hasNext()) {
			String addr = it.next();
			ServerBean bean = new ServerBean(addr);
			if (defAddr.equalsIgnoreCase(addr)) {
				bean.setStatus(1);
				pos = index;
			}
			list.add(bean);
			index++;
		}
		return list;
	}
	
	private boolean saveApi11(String addr) {
		Set<String> addrs = prefs.getStringSet("ServerAddress", new LinkedHashSet<String>());
		addrs.add(addr);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet("ServerAddress", addrs);
		editor.putString("default_ServerAddress", addr);
		return editor.commit();
	}

	@SuppressLint("CommitPrefEdits")
	private boolean saveApi10(String addr) {
		Set<String> addrs = SharedPreferencesHandler.getStringSet(prefs,"ServerAddress", new LinkedHashSet<String>());
		addrs.add(addr);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("default_ServerAddress", addr);
		return SharedPreferencesHandler.putStringSet(editor,"ServerAddress", addrs).commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		toggleSelected(position);
	}

	private void toggleSelected(int position) {
		ServerBean bean = adapter.getItem(position);
		String addr = bean.getPc();
		// The default is saved first because selectService reads it back from preferences, not
		// from this variable.
		saveAddr(addr);
		MelridexContext.mServerInfo.setUrl(addr);
		pos = position;
//		更改选中状态
		adapter.setSelectedId(pos);
		adapter.notifyDataSetChanged();
		selectService();
	}

	private boolean saveAddr(String addr) {
		if (prefs == null) {
			prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("default_ServerAddress", addr);
		return editor.commit();
	}

	
	private boolean deleteAddr(String addr) {
		if (prefs == null) {
			prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, Context.MODE_PRIVATE);
		}
		int removed = -1;
		// The row's index is found before removal so pos can be shifted afterwards.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getPc().equals(addr)) {
				removed = i;
				break;
			}
		}
		addrs.remove(addr);
		adapter.remove(new ServerBean(addr));
		// With pos = 3: deleting row 3 clears the selection, deleting row 1 moves it to 2, and
		// deleting row 5 or an address not found leaves it at 3.
		if (removed == pos) {
			pos = -1;
		} else if (removed >= 0 && removed < pos) {
			pos--;
		}
		adapter.setSelectedId(pos);
		adapter.notifyDataSetChanged();
		SharedPreferences.Editor editor = prefs.edit();
		// Same API 11 split as in getAddress for writing the set.
		if (MelridexContext.SDK_INT < 11) {
			editor = SharedPreferencesHandler.putStringSet(editor,"ServerAddress", addrs);
		}else{
			editor.putStringSet("ServerAddress", addrs);
		}
		// If the deleted address was the default, its key is removed so later reads fall back to
		// "".
		String defaultServerAddress = prefs.getString("default_ServerAddress", "");
		if(defaultServerAddress.equals(addr)){
//			删除默认服务器地址
			editor.remove("default_ServerAddress");
		}
		return editor.commit();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ServerBean bean = adapter.getItem(position);
		final String address = bean.getPc();
		final AlterPopupDialog popupDialog = new AlterPopupDialog(this, "确认删除", "确认要执行删除操作吗？");
		popupDialog.show();
		final View submit = popupDialog.findViewById(R.id.lw_btn_ok);
		final View cancel = popupDialog.findViewById(R.id.lw_btn_quit);
		final View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons only hide the dialog; the OK button also deletes the address
				// captured from the long-pressed row.
				if (v.getId() == R.id.lw_btn_ok) {
					popupDialog.hide();
					deleteAddr(address);
				} else if (v.getId() == R.id.lw_btn_quit) {
					popupDialog.hide();
				}

			}
		};
		submit.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
		// Returning true reports the long press as consumed.
		return true;
	}

}
