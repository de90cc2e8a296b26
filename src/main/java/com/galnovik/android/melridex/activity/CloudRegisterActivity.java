package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.login.RegisterOperate;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

/**
 * 注册：输入用户名、密码和确认密码，同意协议后提交注册
 */
public class CloudRegisterActivity extends BaseHttpActivity implements View.OnClickListener {

	RegisterOperate registerOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = MelridexContext.application;
		setContentView(R.layout.lw_activity_register);
		registerOperate = new RegisterOperate(this);
		findViewById(R.id.lw_btn_register).setOnClickListener(this);
		findViewById(R.id.lw_reg_agreement).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.lw_btn_register) {
			String name = ((EditText) findViewById(R.id.lw_reg_name)).getText().toString();
			String password = ((EditText) findViewById(R.id.lw_reg_password)).getText().toString();
			String confirm = ((EditText) findViewById(R.id.lw_reg_confirm)).getText().toString();
			registerOperate.register(name, password, confirm);
		} else if (id == R.id.lw_reg_agreement) {
			startActivity(new Intent(this, CloudAgreementActivity.class));
		}
	}

	@Override
	public void onResponse(int id, Bundle extras, boolean success, String msg, Object obj, MelridexServerException e) {
		switch (id) {
		case 1:
			registerOperate.onResponse(id, extras, success, msg, obj, e);
			break;
		}
	}

	@Override
	public void initMHandler() {
	}
}
