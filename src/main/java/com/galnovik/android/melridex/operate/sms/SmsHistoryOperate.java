/*
 * Loads the list of SMS backup records into a list adapter while a wait dialog is shown. execute
 * checks the network, shows the dialog and queues a reused SmsHistoryRunnable, with the hosting
 * context as listener. The reply comes back through onResponse. On success, it shows the list and
 * appends the returned records in reverse order. On failure, it shows the network-error view
 * instead. The dialog is closed after every reply.
 */
package com.galnovik.android.melridex.operate.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnovik.android.melridex.adapter.SmsHistoryAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.runnables.sms.SmsHistoryRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.sms.SmsHistory;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class SmsHistoryOperate {
	Context cxt;
	FinishCallback fcallback;
	SmsHistoryAdapter smsHistoryAdapter;
	/**
	 * Built on the first execute and refilled with a fresh empty bundle after that.
	 */
	SmsHistoryRunnable runnable;
	private WaitDialog waitDialog;
	
	public SmsHistoryOperate(Context cxt, SmsHistoryAdapter smsHistoryAdapter){
		this.cxt = cxt;
		this.smsHistoryAdapter = smsHistoryAdapter;
	}
	
	 /**
	  * Does nothing without a network, so no dialog appears and no request is sent.
	  */
	 public void execute(){
    	if (check()) {
    		Bundle bundle = new Bundle();
    		waitDialog = new WaitDialog(cxt);
			waitDialog.show();
	    	if (runnable == null) {
				runnable = new SmsHistoryRunnable(bundle, (OperationListener)cxt);
			} else {
				runnable.setData(bundle);
			}
			MelridexContext.application.request(runnable);
    	}
    }
    
    /**
     * The adapter is not cleared first, so each successful reply appends to the rows already
     * there.
     */
    public void onResponse(int id, Bundle extras, boolean success, String content,
			Object obj, MelridexServerException err) {
    	if (success) {
    		((Activity) cxt).findViewById(R.id.lw_list_view).setVisibility(View.VISIBLE);
       		((Activity) cxt).findViewById(R.id.net_error).setVisibility(View.GONE);
    		SmsHistory smsobj = (SmsHistory) obj;
    		List<SmsHistory>  smss = smsobj.getContents();
    		// add in reverse order
    		for(int i=0; i<smss.size(); i++){
    			// Reads from the end of the list backwards: with three records, i = 0, 1, 2 picks
    			// indexes 2, 1, 0, so the server's last record becomes the first row.
    			smsHistoryAdapter.add(smss.get(smss.size()-i-1));
    		}
    		smsHistoryAdapter.notifyDataSetChanged();      
    	}else{
    		((Activity) cxt).findViewById(R.id.lw_list_view).setVisibility(View.GONE);
   		 	((Activity) cxt).findViewById(R.id.net_error).setVisibility(View.VISIBLE);
    	}
    	// Runs on both outcomes, so the wait dialog never stays open after a reply.
    	waitDialog.dismiss();
    }
    
	/**
	 * Returns true only when a network connection is available.
	 */
	public boolean check() {
		return !Utils.hasNoNet(cxt);
	}
}
