/*
 * Sends user feedback. submit rejects an empty message with a prompt. Otherwise it queues a reused
 * FeedbackRunnable that carries the text under "description", thanks the user and finishes the
 * activity.
 */
package com.galnovik.android.melridex.operate.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.setting.FeedbackRunnable;
import com.galnovik.android.melridex.util.Utils;

/**
 * 意见反馈
 */
public class FeedbackOperate {
	Context cxt;
	public FeedbackOperate(Context cxt){
		this.cxt=cxt;
	}
	FeedbackRunnable runnable;
	public void submit(String msg){
		if(check()){
			if("".equalsIgnoreCase(msg)){
				Utils.MessageBox(cxt,"意见不能为空");
			}else{
				Bundle bundle=new Bundle();
				bundle.putString("description", msg);
				if(runnable==null){
					runnable=new FeedbackRunnable(bundle,(OperationListener) cxt);
				}else{
					runnable.setData(bundle);
				}
				MelridexContext.application.request(runnable);
				// The thanks and finish happen right after queuing, without waiting for the server
				// reply. The context must be both an Activity and an OperationListener.
				Utils.MessageBox(cxt, "感谢您的反馈！");
				((Activity)cxt).finish();
			}
		}
	}
	public boolean check() {
		return !Utils.hasNoNet(cxt);
	}
}
