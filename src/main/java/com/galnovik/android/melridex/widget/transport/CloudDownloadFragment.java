package com.galnovik.android.melridex.widget.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.transfer.DownListDeleteOperate;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.simiyunjsdx.R;

import java.util.Collection;
import java.util.List;

/**
 * 传输列表的下载页: "正在下载"(RunningList 中的下载)和"已下载"(本地已有副本的云端文件)
 * 两段。跟随 downloading 广播刷新进度行, 下载完成后重新读取; 再点进度圈恢复为下载中(3),
 * 删除经 DownListDeleteOperate 删除本地副本。
 */
public class CloudDownloadFragment extends TransferListFragment {

	private DownListDeleteOperate deleteOperate;

	private Runnable reload = new Runnable() {
		@Override
		public void run() {
			loadDatas();
		}
	};

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String path = intent.getStringExtra("path");
			if (path == null) {
				return;
			}
			Details running = RunningList.getInstance().getMultiDownloadList().get(path);
			int row = adapter.getItemRow(path);
			if (row < datas.size() && running != null && running.getProgress() < 100) {
				adapter.updateItemView(row);
			} else {
				// 新开始的下载还不在列表中, 或下载已完成(完成结果稍后写入数据库)
				mHandler.removeCallbacks(reload);
				mHandler.postDelayed(reload, 500);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		deleteOperate = new DownListDeleteOperate(getActivity(), this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galnovik.android.downloading");
		getActivity().registerReceiver(downloadReceiver, filter);
		loadDatas();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(downloadReceiver);
		mHandler.removeCallbacks(reload);
	}

	@Override
	protected int itemLayout() {
		return R.layout.list_cloud_download_item;
	}

	@Override
	protected Collection<Details> runningDatas() {
		return RunningList.getInstance().getMultiDownloadList().values();
	}

	@Override
	protected List<Details> finishedDatas() {
		return ActionDB.getDownloadedInfo(getActivity(), 0, FINISHED_LIMIT);
	}

	@Override
	protected int runningTitle() {
		return R.string.transport_downloading;
	}

	@Override
	protected int finishedTitle() {
		return R.string.transport_downloaded;
	}

	@Override
	protected int resumeStatus(Details detail) {
		return 3;
	}

	@Override
	protected void delete(List<Details> list) {
		deleteOperate.delete(list);
	}
}
