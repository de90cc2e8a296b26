package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.setting.FeedbackOperate;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

/**
 * 意见反馈：输入意见后提交
 */
public class CloudFeedbackActivity extends BaseHttpActivity implements View.OnClickListener {

	FeedbackOperate feedbackOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = MelridexContext.application;
		setContentView(R.layout.lw_activity_feedback);
		feedbackOperate = new FeedbackOperate(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_feedback) {
			EditText content = (EditText) findViewById(R.id.lw_feedback_content);
			feedbackOperate.submit(content.getText().toString());
		}
	}

	@Override
	public void onResponse(int id, Bundle extras, boolean success, String msg, Object obj, MelridexServerException e) {
		// 提交成功时没有应答，只有失败会回来
		if (id == 64 && !success && msg != null) {
			Utils.MessageBox(MelridexContext.cxt, msg);
		}
	}

	@Override
	public void initMHandler() {
	}
}
