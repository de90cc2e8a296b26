package com.galnovik.android.melridex.widget.transport;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.adapter.CloudFileRunningAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 传输列表一页的共用部分(上传页 CloudUploadFragment, 下载页 CloudDownloadFragment):
 * "进行中"和"已完成"两段, 用 CloudFileRunningAdapter 显示; 进度圈暂停/继续,
 * 展开行中可打开本地文件或删除。各页给出两段的数据、标题、行布局和删除操作。
 */
public abstract class TransferListFragment extends Fragment implements
		ListOperateCallback<Details>, View.OnClickListener {

	protected static final int FINISHED_LIMIT = 1000;

	private ListView listView;
	protected CloudFileRunningAdapter adapter;
	protected List<Details> datas = new ArrayList<Details>();
	protected Handler mHandler = new Handler();

	/** 行布局 */
	protected abstract int itemLayout();

	/** 进行中的文件 */
	protected abstract Collection<Details> runningDatas();

	/** 已完成的文件 */
	protected abstract List<Details> finishedDatas();

	protected abstract int runningTitle();

	protected abstract int finishedTitle();

	/** 暂停后再点进度圈时恢复的状态 */
	protected abstract int resumeStatus(Details detail);

	/** 删除展开行的记录 */
	protected abstract void delete(List<Details> list);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lw_fragment_transfer_list, container, false);
		listView = (ListView) view.findViewById(R.id.lv_transfer);
		listView.setEmptyView(view.findViewById(R.id.tv_transfer_empty));
		adapter = new CloudFileRunningAdapter(getActivity(),
				itemLayout(), datas);
		adapter.setListView(listView);
		adapter.setItemClick(this);
		listView.setAdapter(adapter);
		return view;
	}

	/**
	 * 重新组织两段: 每段非空时前面加标题行(msg 为标题文字)
	 */
	protected void loadDatas() {
		if (adapter == null || getActivity() == null) {
			return;
		}
		adapter.setNotifyOnChange(false);
		adapter.clear();
		adapter.closeExpandSelected();
		List<Details> running = new ArrayList<Details>(runningDatas());
		if (!running.isEmpty()) {
			adapter.add(header(runningTitle()));
			adapter.addAll(running);
		}
		List<Details> finished = finishedDatas();
		if (!finished.isEmpty()) {
			adapter.add(header(finishedTitle()));
			adapter.addAll(finished);
		}
		adapter.notifyDataSetChanged();
	}

	private Details header(int resId) {
		Details header = new Details();
		header.setMsg(getString(resId));
		return header;
	}

	@Override
	public void onClick(View v) {
		if (!(v.getTag() instanceof Integer)) {
			return;
		}
		int position = (Integer) v.getTag();
		Details detail = adapter.getItem(position);
		if (detail == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.cbListArraw) {
			adapter.toggleSelected(position);
		} else if (id == R.id.rlCircleProgress) {
			// 进行中(显示暂停图标)时置等待(6), 传输流在等待时停住; 再点恢复继续
			if (detail.isRunning() && detail.getStatus() != 6
					&& detail.getStatus() != 7) {
				detail.setStatus(6);
				adapter.notifyDataSetChanged();
				adapter.pause(position, "0");
			} else {
				detail.setStatus(resumeStatus(detail));
				adapter.notifyDataSetChanged();
				adapter.pause(position, "1");
			}
		} else if (id == R.id.btnTransferOpen) {
			Utils.onSubmitOpen(getActivity(), detail.getObjectPath(), detail.getIcon());
		} else if (id == R.id.btnTransferDelete) {
			List<Details> list = new ArrayList<Details>();
			list.add(detail);
			delete(list);
			loadDatas();
		}
	}

	@Override
	public void add(Details file) {
		adapter.add(file);
	}

	@Override
	public void remove(Details file) {
		adapter.remove(file);
	}

	@Override
	public void insert(Details data, Integer position) {
		adapter.insert(data, position);
	}

	@Override
	public void notifyView() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public int activityType() {
		return 0;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void closeOpenedItems() {
		adapter.closeExpandSelected();
		adapter.notifyDataSetChanged();
	}

	@Override
	public View getBottomTools() {
		return null;
	}

	@Override
	public MyApplication getmApplication() {
		return MelridexContext.application;
	}

	@Override
	public void refresh() {
		loadDatas();
	}

	@Override
	public Handler getmHandler() {
		return mHandler;
	}
}
