package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.runnables.DelRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.LinkedList;
import java.util.List;

/**
 * 删除云端文件/文件夹：确认后逐个发出 DelRunnable（16），每删掉一个就从本地库、列表中去掉，
 * 并记入 LocalNavigation 的删除列表，让其它界面回来时同步。
 */
public class DeleteOperate extends OperateBase<Details> {

	/** 待删除的项，一次删一个 */
	private LinkedList<Details> queue = new LinkedList<Details>();
	private int deleted = 0;

	public DeleteOperate(Context cxt, ListOperateCallback<Details> callback) {
		this.cxt = cxt;
		this.callback = callback;
		curAction = 16;
	}

	/**
	 * 弹出确认框，确认后开始删除
	 */
	public void startFileDelete(final List<Details> list) {
		if (!hasWorking() || Utils.hasNoNet(cxt)) {
			return;
		}
		String body = list.size() == 1 ? "确认要删除“" + list.get(0).getName() + "”吗？"
				: "确认要删除选中的" + list.size() + "项吗？";
		final AlterPopupDialog popupDialog = new AlterPopupDialog(cxt, "确认删除", body);
		popupDialog.show();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.hide();
				if (v.getId() == R.id.lw_btn_ok) {
					queue.clear();
					queue.addAll(list);
					deleted = 0;
					deleteNext();
				}
				if (callback != null) {
					callback.closeOpenedItems();
				}
			}
		};
		popupDialog.findViewById(R.id.lw_btn_ok).setOnClickListener(listener);
		popupDialog.findViewById(R.id.lw_btn_quit).setOnClickListener(listener);
	}

	private void deleteNext() {
		Details detail = queue.poll();
		if (detail == null) {
			if (deleted > 0) {
				Utils.MessageBox(cxt, "删除成功");
			}
			return;
		}
		detail.setRunning(true);
		Bundle extras = new Bundle();
		extras.putSerializable("detail", detail);
		runnable = new DelRunnable(extras, (OperationListener) cxt);
		MelridexContext.application.request(runnable);
	}

	@Override
	public void onResponse(int id, Bundle extras, boolean success, String content, Object obj,
			MelridexServerException err) {
		if (success && obj != null) {
			Details detail = (Details) obj;
			deleted++;
			ActionDB.delToDetails(cxt, detail);
			LocalNavigation.getInstance().getDeleteList().add(detail);
			if (callback != null) {
				callback.remove(detail);
				callback.notifyView();
			}
		} else {
			httpFalse(err);
		}
		deleteNext();
	}
}
