/*
 * Shows a popup with share, collect and move entries for one Details item. initListMorePopup must
 * be called before show, since show only reveals the popup that it builds. A press on any of the
 * three entries only hides the popup, and onResponse takes no action on results.
 */
package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.widget.PopupDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

/**
 * 对话框选择更多操作进行操作
 */
public class MoreDialogOperate extends AbstractListOperate implements
		View.OnClickListener {
	PopupDialog listMorePopupWindow;
	View viewMore;
	Details details;

	public MoreDialogOperate(Context context, ListOperateCallback callback) {
		this.cxt = context;
		this.callback = callback;
	}

	/**
	 * 隐藏popupwindow
	 */
	public void hide() {
		// Safe to call before initListMorePopup, because it checks for null first.
		if (listMorePopupWindow != null)
			listMorePopupWindow.hide();
	}

	/**
	 * Each call replaces the popup and binds the three buttons to this object.
	 */
	public PopupWindow initListMorePopup() {
		listMorePopupWindow = new PopupDialog(getCxt(), R.layout.popup_more);
		listMorePopupWindow.setAutoHide();
		viewMore = listMorePopupWindow.getView();

		View viewShare = viewMore.findViewById(R.id.share);
		viewShare.setOnClickListener(this);

		View viewCollect = viewMore.findViewById(R.id.collect);
		viewCollect.setOnClickListener(this);

		View viewMove = viewMore.findViewById(R.id.move);
		viewMove.setOnClickListener(this);

		return listMorePopupWindow;
	}

	public void show() {
		// Any exception is swallowed, so calling show before initListMorePopup does nothing
		// visible.
		try {
			listMorePopupWindow.show();

		} catch (Exception e) {

		}
	}

	/**
	 * The view id is read but not used, so every entry behaves the same: the popup just closes.
	 */
	@Override
	public void onClick(View v) {
		v.getId();
		hide();
	}

	@Override
	public void onResponse(int code, Bundle extras, boolean success,
			String message, Object data, MelridexServerException e) {

	}

	public Details getDetails() {
		return details;
	}

	public void setDetails(Details details) {
		this.details = details;
	}
}
