/*
 * Shows a confirmation dialog. Only when its OK button is pressed does it run a CacheClearTack
 * with the handler of the context, which must implement BaseOperate.
 */
package com.galnovik.android.melridex.operate.setting;

import android.content.Context;
import android.view.View;

import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.task.setting.CacheClearTack;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.galnovik.android.simiyunjsdx.R;

/**
 * 清除缓存
 */
public class ClearCacheOperate {
	Context cxt;
	BaseOperate callback;
	public ClearCacheOperate(Context cxt){
		this.cxt=cxt;
		callback=(BaseOperate) cxt;
	}
	public void clearCache(){
		final AlterPopupDialog popupDialog=new AlterPopupDialog(cxt,"清除","将清除下载到本地的文件，确认清除？");
		popupDialog.show();
		View submit=popupDialog.findViewById(R.id.lw_btn_ok);
		// Only the OK button gets a listener here, so any other way out of the dialog leaves the
		// cache as it is.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CacheClearTack(cxt,callback.getmHandler()).execute();
				popupDialog.dismiss();
			}
		});
	}

}
