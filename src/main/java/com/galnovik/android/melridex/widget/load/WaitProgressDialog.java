package com.galnovik.android.melridex.widget.load;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带进度条的等待对话框（进度为 0-100）
 */
public class WaitProgressDialog extends Dialog {

	private final String title;
	private ProgressBar progressBar;
	private TextView percentView;
	private int progress = 0;

	public WaitProgressDialog(Context context) {
		this(context, "正在处理，请稍候…");
	}

	protected WaitProgressDialog(Context context, String title) {
		super(context);
		this.title = title;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(title);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		percentView = new TextView(getContext());
		root.addView(percentView);
		setContentView(root);
		setProgress(progress);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (progressBar != null) {
			progressBar.setProgress(progress);
			percentView.setText(progress + "%");
		}
	}
}
