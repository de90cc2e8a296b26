package com.galnovik.android.melridex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovik.android.simiyunjsdx.R;

/**
 * 请求进行中显示的等待对话框
 */
public class WaitDialog extends Dialog {

	private final int layout;
	private String message;
	private boolean created = false;

	public WaitDialog(Context context) {
		this(context, R.layout.lw_wait_dialog, R.style.lw_waitdialog);
	}

	public WaitDialog(Context context, int layout, int style) {
		super(context, style);
		this.layout = layout;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		created = true;
		if (message != null) {
			setMessage(message);
		}
	}

	/** 显示在对话框的文字中（布局中的第一个 TextView） */
	public void setMessage(String message) {
		this.message = message;
		if (!created) {
			return;
		}
		View content = findViewById(android.R.id.content);
		TextView text = content == null ? null : firstText(content);
		if (text != null) {
			text.setText(message);
		}
	}

	private TextView firstText(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView text = firstText(group.getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
