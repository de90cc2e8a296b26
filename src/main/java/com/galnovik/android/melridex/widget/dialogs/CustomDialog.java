package com.galnovik.android.melridex.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.galnovik.android.melridex.widget.popupInterface.OnPopupCloseListener;
import com.galnovik.android.simiyunjsdx.R;

/**
 * 以布局为内容的对话框：第一次显示时载入布局并调用 init(titleString, bodyString)
 */
public class CustomDialog extends Dialog {

	protected String titleString;
	protected String bodyString;
	private final int layout;
	private OnPopupCloseListener onPopupCloseListener;

	public CustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		this.layout = layout;
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				close();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		init(titleString, bodyString);
	}

	/** 设置标题和内容，子类实现 */
	protected void init(String title, String body) {
	}

	/** 布局中的取消按钮（lw_btn_quit）关闭对话框 */
	public void setCancelListen() {
		View cancel = findViewById(R.id.lw_btn_quit);
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					close();
				}
			});
		}
	}

	public void setOnPopupCloseListener(OnPopupCloseListener listener) {
		this.onPopupCloseListener = listener;
	}

	private void close() {
		if (onPopupCloseListener != null) {
			onPopupCloseListener.onClose();
		}
	}
}
