package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnovik.android.melridex.activity.base.BaseActivity;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.standin.WeiboStandIn;

/**
 * 把外链分享到微博：标题为微博名称（extra "name"），内容（"content"，含外链 "shareUrl"）可修改后发送。
 * "shareType" 为 36 新浪微博、37 腾讯微博、38 微信。
 */
public class ShareWeiboActivity extends BaseActivity implements View.OnClickListener {

	private EditText etContent;
	private int shareType;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_activity_share_weibo);
		shareType = getIntent().getIntExtra("shareType", 36);
		name = getIntent().getStringExtra("name");
		String content = getIntent().getStringExtra("content");
		if (content == null) {
			content = getIntent().getStringExtra("shareUrl");
		}

		HeadBar headBar = (HeadBar) findViewById(R.id.lw_headbar);
		headBar.getCenterTitleView().setText(name == null ? "分享" : name);
		etContent = (EditText) findViewById(R.id.lw_weibo_content);
		etContent.setText(content);
		findViewById(R.id.lw_weibo_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lw_weibo_send) {
			String text = etContent.getText().toString();
			if (text.trim().length() == 0) {
				Utils.MessageBox(this, "分享内容不能为空");
				return;
			}
			String platform = shareType == 37 ? "TencentWeibo" : shareType == 38 ? "Wechat" : "SinaWeibo";
			if (WeiboStandIn.post(this, platform, text)) {
				Utils.MessageBox(this, "分享到" + (name == null ? "微博" : name) + "成功");
				finish();
			} else {
				Utils.MessageBox(this, "分享失败");
			}
		}
	}
}
