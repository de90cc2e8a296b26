/*
 * Shows the account's server URL, user name, nickname, phone, email and app version as plain text,
 * filled once in onCreate from the shared MelridexContext state.
 */
package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.simiyunjsdx.R;

public class CloudAccountDetailsActivity extends BaseHttpActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mApplication is inherited from the base class and is taken from the global context
		// before any view is built.
		mApplication = MelridexContext.application;
		// The fields below read MelridexContext.mServerInfo and mDevice directly, so both must be
		// set before this screen opens. A null there throws during onCreate.
		setContentView(R.layout.lw_activity_account_details);
		
		((TextView)findViewById(R.id.lw_service_url_text)).setText(MelridexContext.mServerInfo.getUrl());
		
		((TextView)findViewById(R.id.lw_user_name_text)).setText(MelridexContext.mDevice.getUserName());
		
		((TextView)findViewById(R.id.lw_nick_name_text)).setText(MelridexContext.mDevice.getNick());
		
		((TextView)findViewById(R.id.lw_phone_text)).setText(MelridexContext.mDevice.getPhone());
		
		((TextView)findViewById(R.id.lw_mail_text)).setText(MelridexContext.mDevice.getEmail());
		
		((TextView)findViewById(R.id.lw_version_text)).setText(getResources().getString(R.string.version));



	}

	/**
	 * Left empty; nothing on this screen issues a request.
	 */
	@Override
	public void initMHandler() {
		
	}
	
}
