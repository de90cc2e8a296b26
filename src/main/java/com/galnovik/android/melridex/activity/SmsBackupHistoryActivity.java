/*
 * Shows the SMS backup history in a list and lets the user delete entries. On creation the list is
 * bound to an adapter that starts with no data, and a history query is started at once. The retry
 * button runs the same query again, and each row's delete button removes that entry. Server
 * replies arrive in onResponse and are passed on by request id: 43 goes to the loading operate and
 * 62 to the delete operate. Both operates share the one adapter, so the list changes only through
 * them.
 */
package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.SmsHistoryAdapter;
import com.galnovik.android.melridex.operate.sms.SmsHistoryDeleteOperate;
import com.galnovik.android.melridex.operate.sms.SmsHistoryOperate;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.sms.SmsHistory;
import com.melridex.client.exception.MelridexServerException;

public class SmsBackupHistoryActivity extends BaseHttpActivity implements
		View.OnClickListener {
	SmsHistoryAdapter adapter;
	SmsHistoryOperate smsHistoryOperate;
	SmsHistoryDeleteOperate smsHistoryDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_sms_record);
		init();
	}

	public void init() {
		// The adapter starts with a null data set; rows appear only once the history query fills
		// it.
		adapter = new SmsHistoryAdapter(this, null);
		adapter.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lw_list_view);
		listView.setAdapter(adapter);
		findViewById(R.id.net_error_retry).setOnClickListener(this);
		smsHistoryOperate = new SmsHistoryOperate(this, adapter);
		// The query starts before the delete operate exists, so the delete operate must not be
		// needed by the first response.
		smsHistoryOperate.execute();
		smsHistoryDelete = new SmsHistoryDeleteOperate(this, adapter);
	}

	@Override
	public void onResponse(int id, Bundle param, boolean isSuccess,
			String message, Object result, MelridexServerException e) {
		// The ids must match the ones the two operates send; any other id is dropped without
		// effect.
		switch (id) {
		case 43:
			smsHistoryOperate.onResponse(id, param, isSuccess, message, result,
					e);
			break;
		case 62:
			smsHistoryDelete.onResponse(id, param, isSuccess, message, result,
					e);
			break;
		default:
			break;
		}
	}

	@Override
	public void initMHandler() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.net_error_retry) {
			smsHistoryOperate.execute();
		} else if (id == R.id.sms_delete) {
			// The delete button's tag must hold the row position as an Integer. A missing or
			// non-Integer tag makes this cast throw.
			SmsHistory smsHistory = adapter.getItem((Integer)v.getTag());
			smsHistoryDelete.deleteHistory(smsHistory);
		}
	}
}
