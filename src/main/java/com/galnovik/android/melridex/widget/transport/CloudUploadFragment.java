package com.galnovik.android.melridex.widget.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.transfer.UploadListDeleteOperate;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 传输列表的上传页: "正在上传"(RunningList 中排队和进行中的文件)和"已上传"
 * (备份记录中未从列表删除的文件)两段。
 * 跟随 uploading 广播刷新进度行, uploaded/uploadend 时重新读取; 再点进度圈恢复原状态,
 * 删除经 UploadListDeleteOperate 删除记录。
 */
public class CloudUploadFragment extends TransferListFragment {

	private UploadListDeleteOperate deleteOperate;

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
		View view = super.onCreateView(inflater, container, savedInstanceState);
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

	@Override
	protected int itemLayout() {
		return R.layout.list_cloud_upload_item;
	}

	@Override
	protected Collection<Details> runningDatas() {
		return RunningList.getInstance().getMultiUploadList().values();
	}

	@Override
	protected List<Details> finishedDatas() {
		List<Details> finished = new ArrayList<Details>();
		for (Details d : ActionDB.getUploadedInfo(getActivity(), 0,
				FINISHED_LIMIT, null, false, "update_time desc")) {
			if (d.getShowStatus() != MelridexConst.BACKUP_BACKGROUND) {
				finished.add(d);
			}
		}
		return finished;
	}

	@Override
	protected int runningTitle() {
		return R.string.transport_uploading;
	}

	@Override
	protected int finishedTitle() {
		return R.string.transport_uploaded;
	}

	@Override
	protected int resumeStatus(Details detail) {
		return detail.getOldStatus();
	}

	@Override
	protected void delete(List<Details> list) {
		deleteOperate.delete(list);
	}
}
