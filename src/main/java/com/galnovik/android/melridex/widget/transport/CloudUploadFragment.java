package com.galnovik.android.melridex.widget.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.transfer.UploadListDeleteOperate;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 传输列表的上传页: "正在上传"(RunningList 中排队和进行中的文件)和"已上传"
 * (备份记录中未从列表删除的文件)两段, 用 CloudFileRunningAdapter 显示。
 * 跟随 uploading 广播刷新进度行, uploaded/uploadend 时重新读取; 进度圈暂停/继续,
 * 展开行中可打开本地文件或经 UploadListDeleteOperate 删除记录。
 */
public class CloudUploadFragment extends Fragment implements
		ListOperateCallback<Details>, View.OnClickListener {

	private static final int FINISHED_LIMIT = 1000;

	private ListView listView;
	private CloudFileRunningAdapter adapter;
	private List<Details> datas = new ArrayList<Details>();
	private UploadListDeleteOperate deleteOperate;
	private Handler mHandler = new Handler();

	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.galnovik.android.uploading".equals(action)) {
				String path = intent.getStringExtra("path");
				if (path == null) {
					return;
				}
				int row = adapter.getItemRow(path);
				if (row < datas.size()) {
					adapter.updateItemView(row);
				} else if (RunningList.getInstance().getMultiUploadList()
						.containsKey(path)) {
					// 新开始的上传还不在列表中
					loadDatas();
				}
			} else {
				// 一个文件传完或整批结束: 从队列移到已上传
				loadDatas();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lw_fragment_transfer_list, container, false);
		listView = (ListView) view.findViewById(R.id.lv_transfer);
		listView.setEmptyView(view.findViewById(R.id.tv_transfer_empty));
		adapter = new CloudFileRunningAdapter(getActivity(),
				R.layout.list_cloud_upload_item, datas);
		adapter.setListView(listView);
		adapter.setItemClick(this);
		listView.setAdapter(adapter);
		deleteOperate = new UploadListDeleteOperate(getActivity(), this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galnovik.android.uploading");
		filter.addAction("com.galnovik.android.uploaded");
		filter.addAction("com.galnovik.android.uploadend");
		getActivity().registerReceiver(uploadReceiver, filter);
		loadDatas();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(uploadReceiver);
	}

	/**
	 * 重新组织两段: 每段非空时前面加标题行(msg 为标题文字)
	 */
	private void loadDatas() {
		if (adapter == null || getActivity() == null) {
			return;
		}
		adapter.setNotifyOnChange(false);
		adapter.clear();
		adapter.closeExpandSelected();
		List<Details> running = new ArrayList<Details>(RunningList.getInstance()
				.getMultiUploadList().values());
		if (!running.isEmpty()) {
			adapter.add(header(R.string.transport_uploading));
			adapter.addAll(running);
		}
		List<Details> finished = new ArrayList<Details>();
		for (Details d : ActionDB.getUploadedInfo(getActivity(), 0,
				FINISHED_LIMIT, null, false, "update_time desc")) {
			if (d.getShowStatus() != MelridexConst.BACKUP_BACKGROUND) {
				finished.add(d);
			}
		}
		if (!finished.isEmpty()) {
			adapter.add(header(R.string.transport_uploaded));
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
			// 进行中(显示暂停图标)时置等待(6), 上传流在等待时停住; 再点恢复原状态继续
			if (detail.isRunning() && detail.getStatus() != 6
					&& detail.getStatus() != 7) {
				detail.setStatus(6);
				adapter.notifyDataSetChanged();
				adapter.pause(position, "0");
			} else {
				detail.setStatus(detail.getOldStatus());
				adapter.notifyDataSetChanged();
				adapter.pause(position, "1");
			}
		} else if (id == R.id.btnTransferOpen) {
			Utils.onSubmitOpen(getActivity(), detail.getObjectPath(), detail.getIcon());
		} else if (id == R.id.btnTransferDelete) {
			List<Details> list = new ArrayList<Details>();
			list.add(detail);
			deleteOperate.delete(list);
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
