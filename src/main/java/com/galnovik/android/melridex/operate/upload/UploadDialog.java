/*
 * Builds a full-screen upload menu as a PopupWindow and turns a tap on its buttons into an upload
 * or folder-creation request. create() inflates the layout and wires the buttons, and it must run
 * before show() or hide(), which use the window it stores. onClick() first dismisses the menu and
 * checks network and storage as needed. It then either asks DialogFactory's create-folder operate
 * for a folder at the current navigation location, or passes a numeric action to DialogFactory's
 * upload operate.
 */
package com.galnovik.android.melridex.operate.upload;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;

public class UploadDialog implements View.OnClickListener {
	Context cxt;
	PopupWindow popupWindow;

	public UploadDialog(Context cxt) {
		this.cxt = cxt;
	}

	public PopupWindow create() {
		popupWindow = this.initPopup(R.layout.lw_popup_cloud_upload);
		popupWindow.getContentView().findViewById(R.id.btnUploadImge).setOnClickListener(this);
		popupWindow.getContentView().findViewById(R.id.btnUploadVideo).setOnClickListener(this);
		popupWindow.getContentView().findViewById(R.id.btnPhotograph).setOnClickListener(this);
		popupWindow.getContentView().findViewById(R.id.btnCameraVideo).setOnClickListener(this);
		popupWindow.getContentView().findViewById(R.id.btnUploadAll).setOnClickListener(this);
		popupWindow.getContentView().findViewById(R.id.btnCreateNewFolder)
				.setOnClickListener(this);
		// The quit button only dismisses the window and bypasses onClick, so it needs no network
		// or storage check.
		popupWindow.getContentView().findViewById(R.id.lw_btn_quit)
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}

				});
		return popupWindow;
	}

	/**
	 * The activity's decor view serves only as the anchor for showAtLocation. The content shown is
	 * the one built in create().
	 */
	public void show() {
		// cxt must be an Activity here, or the cast fails.
		View view = ((Activity) cxt).getWindow().getDecorView();
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void hide() {
		popupWindow.dismiss();
	}

	private PopupWindow initPopup(int layoutId) {
		final PopupWindow pw = new PopupWindow(cxt);

		LayoutInflater inflater = (LayoutInflater) cxt.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutId, null);
		// A tap on the content's root view, outside any button, dismisses the window.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		pw.setContentView(view);
		pw.setWidth(LayoutParams.FILL_PARENT);
		pw.setHeight(LayoutParams.FILL_PARENT);
		pw.setFocusable(true);
		pw.setAnimationStyle(android.R.style.Animation_Toast);
		// The fully transparent background leaves only the inflated layout visible.
		ColorDrawable dw = new ColorDrawable(0x00);
		pw.setBackgroundDrawable(dw);
		pw.setOutsideTouchable(true);
		return pw;
	}

	@Override
	public void onClick(View arg0) {
		// The menu closes before any check, so a failed check leaves nothing on screen.
		hide();
		int id = arg0.getId();
		// 5 is the default and is also the value btnUploadAll sets; any id not matched below keeps
		// it.
		int action = 5;
		boolean needResponse = true;
		// Folder creation needs only a network; every other button goes through check(), which
		// also requires a storage card.
		if (id == R.id.btnCreateNewFolder) {
			if (Utils.hasNoNet(cxt)) {
				needResponse = false;
			}
		} else {
			if (!check()) {
				needResponse = false;
			}
		}
		if (!needResponse) {
			return;
		}

		if (id == R.id.btnCameraVideo) {
			action = 1;
		} else if (id == R.id.btnPhotograph) {
			action = 0;
		} else if (id == R.id.btnUploadImge) {
			action = 3;
		} else if (id == R.id.btnUploadVideo) {
			action = 4;
		} else if (id == R.id.btnUploadAll) {
			action = 5;
		} else if (id == R.id.btnCreateNewFolder) {
			DialogFactory.getInstance()
					.getCreateFolderOperate()
					.createFolder(LocalNavigation.getInstance().getCurrentDetails().getPath(),
							LocalNavigation.getInstance().getCurrentDetails().getID());
			return;
		}
		DialogFactory.getInstance().getUploadFileOperate().uploadFile(action);
	}

	/**
	 * 检测存储卡和网络
	 * 
	 * @return 无网络或无存储卡时返回false
	 */
	public boolean check() {
		if (Utils.hasNoNet(cxt) || Utils.hasNoSdcard(cxt)) {
			return false;
		} else {
			return true;
		}
	}
}
