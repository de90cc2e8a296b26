/*
 * Enables or disables the delete, download, rename, move and link buttons in the view from
 * getBottomTools(), according to the current selection counts.
 */
package com.galnovik.android.melridex.operate;

import android.content.Context;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.simiyunjsdx.R;

/**
 * 
 * @description 底部显示状态操作类
 */
public class BottomStateOperate extends OperateBase {
	public BottomStateOperate(Context cxt, ListOperateCallback callback){
		this.cxt = cxt;
		this.callback = callback;
	}
	
	/**
	 * 设置底部删除、下载、重命名、移动、链接等不可用
	 */
	public void setBottomUnavailable() {
		getBottomTools().findViewById(R.id.btnBottomDelete).setEnabled(false);
		getBottomTools().findViewById(R.id.btnBottomDownload).setEnabled(false);
		getBottomTools().findViewById(R.id.btnBottomRename).setEnabled(false);
		getBottomTools().findViewById(R.id.btnBottomMove).setEnabled(false);
		getBottomTools().findViewById(R.id.btnBottomLink).setEnabled(false);
	}
	
	/**
	 * 根据选中数量设置底部删除、下载、重命名、移动、链接等是否可用
	 */
	public void setBottomavailable(int count, int selectFileCount, int selectFolderCount) {
		// One selected item enables all five buttons and none disables all five. More than one
		// enables everything except rename.
		if (count == 1) {
			getBottomTools().findViewById(R.id.btnBottomDelete).setEnabled(true);
			getBottomTools().findViewById(R.id.btnBottomDownload).setEnabled(true);
			getBottomTools().findViewById(R.id.btnBottomRename).setEnabled(true);
			getBottomTools().findViewById(R.id.btnBottomMove).setEnabled(true);
			getBottomTools().findViewById(R.id.btnBottomLink).setEnabled(true);
		} else if (count == 0) {
			setBottomUnavailable();
		} else {
			getBottomTools().findViewById(R.id.btnBottomDelete).setEnabled(true);
			getBottomTools().findViewById(R.id.btnBottomDownload).setEnabled(true);
			getBottomTools().findViewById(R.id.btnBottomRename).setEnabled(false);
			getBottomTools().findViewById(R.id.btnBottomMove).setEnabled(true);
			getBottomTools().findViewById(R.id.btnBottomLink).setEnabled(true);
		}
		// This runs after the branch above, so it overrides it: download is turned off when every
		// selected item is a folder. Example: count 3 with 3 folders leaves delete, move and link
		// enabled. Count 0 with 0 folders also matches.
		if (selectFolderCount == count) {
			getBottomTools().findViewById(R.id.btnBottomDownload).setEnabled(false);
		}
	}
}
