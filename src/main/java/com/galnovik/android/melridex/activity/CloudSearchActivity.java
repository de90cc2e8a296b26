package com.galnovik.android.melridex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.PDetails;
import com.galnovik.android.melridex.operate.factory.SearchOperateFactory;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面：在传入的目录（extra "detail"）及其子目录中按文件名搜索，服务器支持时也可全文搜索。
 * 搜索由 SearchOperateFactory 的 SearchEntryOperate 发起，结果列出后点击文件打开详情页。
 */
public class CloudSearchActivity extends BaseHttpActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ListOperateCallback<Details>, ListParamsCallback {

	private CloudFileAdapter adapter;
	private ListView listView;
	private EditText etSearch;
	/** 搜索的起点目录 */
	private Details searchDetails;
	private int offset = 0;
	private int limit = 10000;
	private int sort = 0;
	private int order = 0;
	private int filter = 0;
	private int action = 24;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = MelridexContext.application;
		setContentView(R.layout.lw_activity_cloud_search);
		SearchOperateFactory.getInstance().destory();
		SearchOperateFactory.getInstance().setParams(this);

		searchDetails = (Details) getIntent().getSerializableExtra("detail");
		if (searchDetails == null) {
			searchDetails = new Details("/", "retreat");
		}
		sort = getIntent().getIntExtra("sort", 0);
		order = getIntent().getIntExtra("order", 0);

		findViewById(R.id.lw_btn_head_left).setOnClickListener(this);
		findViewById(R.id.lw_search_name).setOnClickListener(this);
		View fullSearch = findViewById(R.id.lw_search_content);
		fullSearch.setOnClickListener(this);
		// 服务器开启全文搜索时才提供全文搜索
		fullSearch.setVisibility(MelridexContext.mServerInfo.getEnableFullSearch() == 1 ? View.VISIBLE
				: View.GONE);

		etSearch = (EditText) findViewById(R.id.lw_search_text);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(MelridexConst.SEARCH_FILENAME);
					return true;
				}
				return false;
			}
		});

		listView = (ListView) findViewById(R.id.lv);
		listView.setEmptyView(findViewById(R.id.lw_search_empty));
		adapter = new CloudFileAdapter(this, new ArrayList<Details>());
		adapter.setHiddenBack(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		hideWait(false);
	}

	@Override
	protected void onDestroy() {
		SearchOperateFactory.getInstance().destory();
		super.onDestroy();
	}

	private void search(int mode) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		// 关键字记在 msg 上，用副本以免改动列表界面的目录对象
		Details target = new Details();
		target.setPath(searchDetails.getPath());
		target.setID(searchDetails.getID());
		SearchOperateFactory.getInstance().getSearchEntryOperate().setCurrentDetails(target)
				.executeSearch(etSearch.getText().toString(), mode);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.lw_btn_head_left) {
			finish();
		} else if (id == R.id.lw_search_name) {
			search(MelridexConst.SEARCH_FILENAME);
		} else if (id == R.id.lw_search_content) {
			search(MelridexConst.SEARCH_FULL_CONTENT);
		}
	}

	@Override
	public void onResponse(int id, Bundle extras, boolean success, String result, Object obj,
			MelridexServerException e) {
		switch (id) {
		case 24:
			SearchOperateFactory.getInstance().getLoadDataOperate()
					.onResponse(id, extras, success, result, obj, e);
			break;
		case 50:
			SearchOperateFactory.getInstance().getFullSearchOperate()
					.onResponse(id, extras, success, result, obj, e);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击文件打开详情页（全文搜索的摘要在那里显示），文件夹不处理。
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= adapter.getCount()) {
			return;
		}
		Details details = adapter.getItem(position);
		if (details.getFileType() == 0) {
			List<Details> list = new ArrayList<Details>();
			list.add(details);
			Intent it = new Intent(this, CloudFileDetailActivity.class);
			it.putParcelableArrayListExtra("files", (ArrayList) PDetails.listPDetails(list));
			it.putExtra("index", 0);
			startActivity(it);
		}
	}

	@Override
	public void initMHandler() {
		mHandler = new Handler();
	}

	@Override
	public void add(Details file) {
		adapter.add(file);
		notifyView();
	}

	@Override
	public void remove(Details file) {
		adapter.remove(file);
		notifyView();
	}

	@Override
	public void insert(Details data, Integer position) {
		adapter.insert(data, 0);
		notifyView();
	}

	@Override
	public void notifyView() {
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void notifyView(boolean completed) {
		notifyView();
	}

	@Override
	public int activityType() {
		return MelridexConst.ACTIVITY_CLOUD_FILE;
	}

	@Override
	public CloudFileAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void closeOpenedItems() {
	}

	@Override
	public View getBottomTools() {
		return null;
	}

	@Override
	public MyApplication getmApplication() {
		return super.getmApplication();
	}

	@Override
	public void refresh() {
	}

	@Override
	public int getFilter() {
		return filter;
	}

	@Override
	public void setFilter(int filter) {
		this.filter = filter;
	}

	@Override
	public int getLimit() {
		return limit;
	}

	@Override
	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public int getSort() {
		return sort;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public int getAction() {
		return action;
	}

	@Override
	public void setAction(int action) {
		this.action = action;
	}

	@Override
	public void showWait() {
		findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		findViewById(R.id.no_file).setVisibility(View.GONE);
	}

	@Override
	public void hideWait(boolean isShowEmpty) {
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		findViewById(R.id.no_file).setVisibility(isShowEmpty ? View.VISIBLE : View.GONE);
	}

	@Override
	public void hideWait() {
		hideWait(adapter.getCount() == 0);
	}
}
