package com.galnovik.android.melridex.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.PushMsgHistoryAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.factory.PushOperateFactory;
import com.galnovik.android.melridex.util.DateUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.LContactCount;
import com.melridex.client.beans.push.Message;
import com.melridex.client.beans.push.PResult;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;

/**
 * 消息中心：列出推送消息的历史，点击一条打开它的内容
 */
public class PushMessageHistoryActivity extends BaseHttpActivity implements ListOperateCallback<Message>,
		ItemOperateCallback, AdapterView.OnItemClickListener {

	private PushMsgHistoryAdapter adapter;
	private ListView listView;
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = MelridexContext.application;
		setContentView(R.layout.lw_activity_push_message_history);
		listView = (ListView) findViewById(R.id.lw_push_msg_list);
		listView.setEmptyView(findViewById(R.id.lw_push_msg_empty));
		adapter = new PushMsgHistoryAdapter(this, new ArrayList<Message>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		waitDialog = new WaitDialog(this);

		// 先丢弃绑定在之前页面上的操作，再绑定到本页面
		PushOperateFactory factory = PushOperateFactory.getInstance();
		factory.destory();
		factory.setParams(this, (ListOperateCallback<Message>) this);
		factory.setParams(this, (ItemOperateCallback) this);
		refresh();
	}

	@Override
	protected void onDestroy() {
		PushOperateFactory.getInstance().destory();
		super.onDestroy();
	}

	/** 重新获取消息列表 */
	@Override
	public void refresh() {
		if (Utils.hasNoNet(this)) {
			return;
		}
		waitDialog.show();
		PushOperateFactory.getInstance().getPullMessageListOperate().getPushHistory();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message message = adapter.getItem(position);
		if (message != null && !Utils.hasNoNet(this)) {
			waitDialog.show();
			PushOperateFactory.getInstance().getPullMessageOperate().pullMsgById(message.getUuid());
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResponse(int id, Bundle extras, boolean success, String msg, Object obj, MelridexServerException e) {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		switch (id) {
		case 76:// 消息列表
			if (success && obj != null) {
				PResult<Message> result = (PResult<Message>) obj;
				adapter.setNotifyOnChange(false);
				adapter.clear();
				if (result.getData() != null) {
					for (Message message : result.getData()) {
						adapter.add(message);
					}
				}
				notifyView();
			} else {
				Utils.MessageBox(this, msg != null ? msg : "获取消息失败");
			}
			break;
		case 75:// 一条消息的内容
			PResult<Message> result = success ? (PResult<Message>) obj : null;
			if (result != null && result.getData() != null && !result.getData().isEmpty()) {
				showMessage(result.getData().get(0));
			} else {
				Utils.MessageBox(this, msg != null ? msg : "获取消息失败");
			}
			break;
		}
	}

	private void showMessage(Message message) {
		StringBuilder body = new StringBuilder();
		body.append(message.getSender() == null ? "" : message.getSender());
		if (message.getSendTime() != null) {
			body.append("  ").append(DateUtils.formateDate(message.getSendTime().getTime(), "yyyy/MM/dd HH:mm"));
		}
		body.append("\n\n").append(message.getContent() == null ? "" : message.getContent());
		new AlertDialog.Builder(this).setTitle(message.getTitle()).setMessage(body.toString())
				.setPositiveButton("确定", null).show();
	}

	@Override
	public void add(Message message) {
		adapter.add(message);
	}

	@Override
	public void remove(Message message) {
		adapter.remove(message);
	}

	@Override
	public void insert(Message message, Integer position) {
		adapter.insert(message, position);
	}

	@Override
	public void notifyView() {
		adapter.setNotifyOnChange(true);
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
	}

	@Override
	public View getBottomTools() {
		return null;
	}

	@Override
	public void changeSycnStatus(boolean success) {
	}

	@Override
	public void updateRemote(LContactCount value) {
	}

	@Override
	public void updateLocation(Integer[] value) {
	}

	@Override
	public void loadDefaultTip(boolean b) {
	}

	@Override
	public void initMHandler() {
	}
}
