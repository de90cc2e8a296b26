/*
 * Screen for backing up the phone's SMS messages to the cloud, restoring them from it, and opening
 * the backup history. Backup and restore run as background tasks. The tasks report progress and
 * results through one Handler, which updates and dismisses a shared WaitDialog on the UI thread. A
 * singleton SmsOperateFactory is reset and bound to this activity on creation and destroyed again
 * in onDestroy. Each onResume refreshes the history info through that factory. Its server replies,
 * under id 63, are routed to it from onResponse.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.factory.SmsOperateFactory;
import com.galnovik.android.melridex.task.sms.GetSmsTask;
import com.galnovik.android.melridex.task.sms.SetSmsTask;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

@SuppressLint("HandlerLeak")
public class SmsSyncActivity extends BaseHttpActivity implements
		View.OnClickListener {

	/**
	 * Receives progress and result messages from GetSmsTask and SetSmsTask, keyed by msg.what.
	 */
	private Handler mHandlerSend;
	/**
	 * A single progress dialog shared by backup and restore; every message type that ends a run
	 * dismisses it.
	 */
	private WaitDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_activity_sms_backup);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SmsOperateFactory.getInstance().getSmsHistoryInfoOperate()
				.initHistory();

	}

	private void initView() {

		findViewById(R.id.sms_back_up).setOnClickListener(this);
		findViewById(R.id.sms_resolve).setOnClickListener(this);

		dialog = new WaitDialog(this, R.layout.lw_wait_dialog_horizontal,
				R.style.lw_waitdialog);

		initHandler();
		findViewById(R.id.lw_sms_history).setOnClickListener(this);

		// destory is called before setParams, so the shared factory is reset before it is given
		// this activity.
		SmsOperateFactory.getInstance().destory();
		SmsOperateFactory.getInstance().setParams(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SmsOperateFactory.getInstance().destory();
	}

	private void initHandler() {
		mHandlerSend = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 0 shows the dialog, 1 and 4 carry backup and restore progress, 2
				// carries free text, 3 and 5 carry the Boolean result of backup and restore, and 7
				// means the cloud holds no backup.
				switch (msg.what) {
				case 0:
					if (SmsSyncActivity.this.dialog != null) {
						dialog.show();
					}
					break;
				case 1:
					Integer[] vals = (Integer[]) msg.obj;
					updateUI(vals);
					break;
				case 2:
					String context = (String) msg.obj;
					updateUI(context);
					break;
				case 3:
					if (SmsSyncActivity.this.dialog != null) {
						Boolean success = (Boolean) msg.obj;
						if (success) {
							Toast.makeText(SmsSyncActivity.this, "备份成功！",
									Toast.LENGTH_LONG).show();
							// After a successful backup the history info is reloaded so the new
							// backup is counted.
							SmsOperateFactory.getInstance()
									.getSmsHistoryInfoOperate().initHistory();
						} else {
							Toast.makeText(SmsSyncActivity.this, "备份失败！",
									Toast.LENGTH_LONG).show();

						}

						dialog.dismiss();
					}
					break;
				case 4:
					Integer[] revertvals = (Integer[]) msg.obj;
					updateRevertUI(revertvals);
					break;
				case 5:

					if (SmsSyncActivity.this.dialog != null) {
						Boolean revsuccess = (Boolean) msg.obj;
						if (revsuccess) {
							Toast.makeText(SmsSyncActivity.this, "恢复成功！",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(SmsSyncActivity.this, "恢复失败！",
									Toast.LENGTH_LONG).show();
						}

						dialog.dismiss();
					}
					break;
				case 7:
					Toast.makeText(SmsSyncActivity.this, "云端还没有您备份的短信！",
							Toast.LENGTH_LONG).show();
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onResponse(int id, Bundle param, boolean isSuccess,
			String message, Object result, MelridexServerException e) {
		switch (id) {
		case 63:
			SmsOperateFactory.getInstance().getSmsHistoryInfoOperate()
					.onResponse(id, param, isSuccess, message, result, e);
			break;
		default:
			break;
		}

	}

	private void updateRevertUI(Integer vals[]) {
		if (dialog != null) {
			// vals[0] is the number restored so far and vals[1] the total. For example, {3, 10}
			// shows "恢复:3条  总共:10".
			dialog.setMessage("恢复:" + vals[0] + "条  总共:" + vals[1] + "");
		}
	}

	private void updateUI(Integer vals[]) {
		if (dialog != null) {
			// Same layout as the restore progress. For example, {3, 10} shows "第:3条  总共:10".
			dialog.setMessage("第:" + vals[0] + "条  总共:" + vals[1] + "");
		}
	}

	private void updateUI(String context) {
		if (dialog != null) {
			dialog.setMessage(context);
		}
	}

	@Override
	public void onClick(View v) {
		// Every button, including the history button, is ignored unless check passes.
		if (!check())
			return;

		int id = v.getId();
		if (id == R.id.sms_back_up) {
			// From API 11 on, AsyncTask.execute runs tasks one at a time, so the thread pool
			// executor is used explicitly. Older platforms already ran execute on a pool.
			if (MelridexContext.SDK_INT >= 11) {
				new GetSmsTask(this, mHandlerSend).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				new GetSmsTask(this, mHandlerSend).execute(new Void[0]);
			}
		} else if (id == R.id.sms_resolve) {
			if (MelridexContext.SDK_INT >= 11) {
				new SetSmsTask(this, mHandlerSend).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				new SetSmsTask(this, mHandlerSend).execute(new Void[0]);
			}
		} else if (id == R.id.lw_sms_history) {
			Intent intent = new Intent(SmsSyncActivity.this,
					SmsBackupHistoryActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and finishes the activity; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void initMHandler() {

	}

	public boolean check() {

		// Fails if hasWorking() is false, if there is no network, or if there is no SD card.
		if (!hasWorking() || Utils.hasNoNet(this) || Utils.hasNoSdcard(this)) {
			return false;
		}
		return true;
	}

}
