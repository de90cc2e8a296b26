/*
 * Settings screen that shows the signed-in user name and app version and keeps two switches,
 * new-message notification and Wi-Fi, stored through ActionDB and mirrored in
 * MelridexContext.mSystemInfo. onCreate resets SettingOperateFactory and binds it to this
 * activity, and onDestroy resets it again; the clear-cache and upgrade clicks use the operations
 * that factory hands out. init starts CacheTack with mHandler, and the handler writes a Long size
 * from message 0 into the cache label. Network responses go to the contacts operation and the base
 * class, and id 21 also goes to the upgrade operation.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.operate.factory.ContactsOperateFactory;
import com.galnovik.android.melridex.operate.factory.SettingOperateFactory;
import com.galnovik.android.melridex.operate.setting.QuitOperate;
import com.galnovik.android.melridex.task.setting.CacheTack;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class CloudSettingActivity extends BaseHttpActivity implements
		View.OnClickListener, BaseOperate {

	// Reflects the stored notification flag; each click writes the new checked state back.
	CheckBox switchMessageTip;
	CheckBox switchWifiTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The factory is reset before this activity is passed in, so the operations fetched later
		// in onClick come from the factory after it has been given this screen.
		SettingOperateFactory.getInstance().destory();
		SettingOperateFactory.getInstance().setParams(this);
		mApplication = MelridexContext.application;
		setContentView(R.layout.lw_activity_setting_main);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// The factory is reset before the base teardown, the same as at the start of onCreate.
		SettingOperateFactory.getInstance().destory();
		super.onDestroy();
	}

	public void init() {
		TextView textView = (TextView) findViewById(R.id.lw_setting_user_name);
		textView.setText(MelridexContext.mDevice.getUserName());
		TextView textViewVersion = (TextView) findViewById(R.id.lw_version);
		StringBuilder version = new StringBuilder();
		// The label is "V" followed by the version resource, so a version string of 2.1 shows as
		// V2.1.
		version.append("V").append(getResources().getString(R.string.version));
		textViewVersion.setText(version);

		switchMessageTip = (CheckBox) findViewById(R.id.switchMessageTip);
		switchMessageTip.setOnClickListener(this);
		switchWifiTip = (CheckBox) findViewById(R.id.switchWifiTip);
		switchWifiTip.setOnClickListener(this);

		findViewById(R.id.lw_setting_account).setOnClickListener(this);
		findViewById(R.id.lw_modify_password).setOnClickListener(this);
		findViewById(R.id.lw_clear_temp).setOnClickListener(this);
		findViewById(R.id.lw_update_version).setOnClickListener(this);
		findViewById(R.id.lw_feedback_manage).setOnClickListener(this);
		findViewById(R.id.lw_about_manage).setOnClickListener(this);
		findViewById(R.id.lw_exit_apk).setOnClickListener(this);
		
		//添加上传log日志
		findViewById(R.id.lw_upload_log_file).setOnClickListener(this);
		// 取当前系统通知信息
		if (MelridexContext.mSystemInfo.hasNotify()) {
			// Both switches take their first state from the shared system info, not from the
			// database directly.
			switchMessageTip.setChecked(true);
		} else {
			switchMessageTip.setChecked(false);
		}

		if (MelridexContext.mSystemInfo.isWifiUpDown()) {
			switchWifiTip.setChecked(true);
		} else {
			switchWifiTip.setChecked(false);
		}
		// The cache-size task starts only after every view is bound; its result comes back as
		// message 0 on mHandler and fills lw_temp_tv.
		new CacheTack(this, mHandler).execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A CheckBox has already toggled when onClick fires, so isChecked is the new state; it is
		// saved as 1 or 0 and mirrored in mSystemInfo so the database and memory agree.
		if (id == R.id.switchMessageTip) {
			if (switchMessageTip.isChecked()) {
				ActionDB.updateNotifyInfoConfigs(this, 1);
				MelridexContext.mSystemInfo.setNotify(true);

			} else {
				ActionDB.updateNotifyInfoConfigs(this, 0);
				MelridexContext.mSystemInfo.setNotify(false);
			}
		} else if (R.id.switchWifiTip == id) {
			if (switchWifiTip.isChecked()) {
				ActionDB.updateWifiInfoConfigs(this, 1);
				MelridexContext.mSystemInfo.setWifiUpDown(true);
			} else {
				ActionDB.updateWifiInfoConfigs(this, 0);
				MelridexContext.mSystemInfo.setWifiUpDown(false);
			}
		} else if (id == R.id.lw_setting_account) {
			Intent itShare = new Intent(this, CloudAccountDetailsActivity.class);
			startActivity(itShare);
		} else if (id == R.id.lw_modify_password) {
			Intent itShare = new Intent(this, CloudModifyPasswordActivity.class);
			startActivity(itShare);
		} else if (id == R.id.lw_clear_temp) {
			SettingOperateFactory.getInstance().getClearCacheOperate()
					.clearCache();
		} else if (id == R.id.lw_update_version) {
			SettingOperateFactory.getInstance().getUpgradeOperate()
					.checkUpgrade();
		} else if (id == R.id.lw_upload_log_file) {
			// Log upload and the thank-you message use the application-wide context from
			// MelridexContext, not this activity.
			Context cxt = MelridexContext.cxt;
			Utils.sendErrorLog(cxt);
			Utils.MessageBox(cxt, getResources().getString(R.string.lw_thank_upload_log));
		} else if (id == R.id.lw_feedback_manage) {
			Intent itShare = new Intent(this, CloudFeedbackActivity.class);
			startActivity(itShare);
		} else if (id == R.id.lw_about_manage) {
			Intent itShare = new Intent(this, CloudAboutActivity.class);
			startActivity(itShare);
		} else if (id == R.id.lw_exit_apk) {
			QuitOperate quitOperate = new QuitOperate(this);
			quitOperate.quit();
		}
	}

	@Override
	public void onResponse(int id, Bundle requestParam, boolean success,
			String message, Object result, MelridexServerException exception) {
		// The contacts operation and the base class see every response id; only id 21 is also
		// passed to the upgrade operation.
		ContactsOperateFactory.getInstance().getContactsOperate()
				.onResponse(id, requestParam, success, message, result,
						exception);
		super.onResponse(id, requestParam, success, message, result, exception);
		switch (id) {
		case 21:
			SettingOperateFactory.getInstance().getUpgradeOperate()
					.onResponse(id, requestParam, success, message, result,
							exception);
			break;
		}
	}

	@Override
	public void refresh() {
	}

	@Override
	public void initMHandler() {
		// Only message 0 is handled: its obj must be a Long, which Utils.getSize formats for the
		// cache label; other message codes are ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Long size = (Long) msg.obj;
					TextView textView = (TextView) findViewById(R.id.lw_temp_tv);
					textView.setText(Utils.getSize(size));
					break;
				}
			}
		};
	}
}
