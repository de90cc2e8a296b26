/*
 * Asks the server for the time of the last SMS backup and shows or hides the history section to
 * match. initHistory checks the network, opens a wait dialog and queues a reused
 * SmsHistoryInfoRunnable with an empty bundle, with the hosting context as listener. The reply
 * comes back through onResponse. On success, onResponse calls uploadHistoryDes with the returned
 * string, or with null when no string was returned. The wait dialog is closed after every reply.
 */
package com.galnovik.android.melridex.operate.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.runnables.sms.SmsHistoryInfoRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

public class SmsHistoryInfoOperate {
	Context cxt;
	FinishCallback fcallback;
	SmsHistoryInfoRunnable runnable;
	/**
	 * A new wait dialog is made on each initHistory call and closed in onResponse.
	 */
	private WaitDialog waitDialog;
	
	public SmsHistoryInfoOperate(Context cxt){
		this.cxt = cxt;
	}
	
	 /**
	  * Does nothing when there is no network or no context.
	  */
	 public void initHistory(){
    	if (check()) {
    		if(this.cxt==null)
    			return;
    		Bundle bundle = new Bundle();
    		waitDialog = new WaitDialog(cxt);
			waitDialog.show();
	    	// The runnable is built on the first call and only refilled with a fresh empty bundle
	    	// after that.
	    	if (runnable == null) {
	    		runnable = new SmsHistoryInfoRunnable(bundle, (OperationListener)cxt);
			} else {
				runnable.setData(bundle);
			}
			MelridexContext.application.request(runnable);
    	}
    }
    
    /**
     * A failed reply leaves the section as it was; a successful reply with no object hides it.
     */
    public void onResponse(int id, Bundle extras, boolean success, String content,
			Object obj, MelridexServerException err) {
    	if (success) {
    		if(obj==null){
    			uploadHistoryDes(null);
    		}else{
    			String timeSms = (String) obj;
    			uploadHistoryDes(timeSms);
    			
    		} 
    	}
    	waitDialog.dismiss();
    }
    
    
	/**
	 * A null time hides the three history views with INVISIBLE, which keeps their layout space; a
	 * non-null time shows them and writes the time into backup_time.
	 */
	public void uploadHistoryDes(String timeSms) {
		View v = ((Activity) cxt).findViewById(R.id.lw_sms_history);
		View top = ((Activity) cxt).findViewById(R.id.lw_sms_history_top);
		View bottom = ((Activity) cxt).findViewById(R.id.lw_sms_history_bottom);
		if (timeSms==null) {
			v.setVisibility(View.INVISIBLE);
			top.setVisibility(View.INVISIBLE);
			bottom.setVisibility(View.INVISIBLE);
		} else {
			v.setVisibility(View.VISIBLE);
			top.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			TextView textView = (TextView) ((Activity) cxt).findViewById(R.id.backup_time);
			textView.setText(timeSms);
			
		} 
    } 
  
	public boolean check() {
		return !Utils.hasNoNet(cxt);
	}
}
