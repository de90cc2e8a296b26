/*
 * Sends an email request in the background. execute shows a wait dialog and queues a reused
 * SendmailRunnable on the application; onResponse later runs the finish callback, closes the
 * dialog and shows a success or failure message.
 */
package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.runnables.SendmailRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.melridex.client.exception.MelridexServerException;

public class SendEmailOperate extends AbstractListOperate {
	private WaitDialog waitDialog;
	SendmailRunnable runnable;
	FinishCallback fcallback;
	
	public SendEmailOperate(Context cxt, FinishCallback callback){
		this.cxt = cxt;
		fcallback = callback;
	}
	
	public void execute(Bundle bundle){
		// When either check fails, nothing happens and no dialog appears.
		if (hasWorking() && !Utils.hasNoNet(cxt)) {
			waitDialog = new WaitDialog(cxt);
			waitDialog.show();
			// The runnable is built once, with the context cast to OperationListener. Later calls
			// only swap in the new bundle.
			if(runnable==null){
				runnable = new SendmailRunnable(bundle,
						(OperationListener) cxt);
			}else{
				runnable.setData(bundle);
			}
			MelridexContext.application.request(runnable);
		}
	}
	
	@Override
	public void onResponse(int id, Bundle extras, boolean success,
			String content, Object obj, MelridexServerException err) {
		String tip = "发送邮件到好友成功";
		if(!success){
			tip = "发送邮件到好友失败";
		}
		fcallback.doFinish();
		waitDialog.dismiss();
		Utils.MessageBox(cxt, tip);
	}

}
