/*
 * Change-password screen: the submit button reads the current, new and confirmation fields and
 * hands all three to a ModifyPasswordOperate created on the first click. Replies with action 65
 * are forwarded back to that operation; other codes are ignored.
 */
package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.operate.setting.ModifyPasswordOperate;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

/**
 * 修改密码
 * 
 */
public class CloudModifyPasswordActivity extends BaseHttpActivity implements View.OnClickListener,BaseOperate {

	ModifyPasswordOperate modifyPasswordOperate;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the base-class application field from the shared context before the layout loads.
		mApplication = MelridexContext.application;
		setContentView(R.layout.lw_setting_mod_password);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_feedback) {
			EditText olderPwdEditText = (EditText) findViewById(R.id.current_psw);
			EditText newPwdEditText = (EditText) findViewById(R.id.new_psw);
			EditText confirmNewPwdEditText = (EditText) findViewById(R.id.confirm_new_psw);
			// Created once and reused for later submits.
			if(modifyPasswordOperate == null){
				modifyPasswordOperate = new ModifyPasswordOperate(this);
			}
			modifyPasswordOperate.modify(olderPwdEditText.getText().toString(), newPwdEditText.getText().toString(), confirmNewPwdEditText.getText().toString());
		}
	}

	@Override
	public void onResponse(int action, Bundle data, boolean isSuccess, String notice, Object result, MelridexServerException exception) {
		switch (action) {
			case 65:
				modifyPasswordOperate.onResponse(action, data, isSuccess, notice, result, exception);
				break;
		}
	}

	@Override
	public void initMHandler() {
		
	}

	@Override
	public void refresh() {
		
	}
}
