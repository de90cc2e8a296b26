package com.galnovik.android.melridex.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnovik.android.simiyunjsdx.R;

/**
 * 以布局为内容、显示在页面中央的弹出窗口
 */
public class PopupDialog extends PopupWindow {

	protected Context cxt;
	private View view;

	public PopupDialog(Context cxt, int layout) {
		super(cxt);
		this.cxt = cxt;
		view = LayoutInflater.from(cxt).inflate(layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public View getView() {
		return view;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	/** 点击窗口外部时关闭 */
	public void setAutoHide() {
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/** 布局中的取消按钮（lw_btn_quit）关闭窗口 */
	public void setCancelListen() {
		View cancel = view.findViewById(R.id.lw_btn_quit);
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
				}
			});
		}
	}

	/** 在当前页面的中央显示 */
	public void show() {
		if (cxt instanceof Activity) {
			Activity activity = (Activity) cxt;
			if (activity.isFinishing()) {
				return;
			}
			showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		} else {
			showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	public void hide() {
		if (isShowing()) {
			dismiss();
		}
	}
}
