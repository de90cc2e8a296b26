/*
 * Deletes one SMS backup record after the user confirms it in a popup, then updates the history
 * list. deleteHistory checks the network, shows the dialog and, on confirm, queues a
 * SmsHistoryDeleteRunnable whose listener is the hosting context. The context passes the reply to
 * onResponse. On success, onResponse removes the returned record from the adapter and closes the
 * activity once the list is empty. On failure, it swaps the list for the network-error view.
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
import com.galnovik.android.melridex.runnables.sms.SmsHistoryDeleteRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.sms.SmsHistory;
import com.melridex.client.exception.MelridexServerException;

/**
 * The context must be an Activity that implements OperationListener, because both casts are made
 * on it.
 */
public class SmsHistoryDeleteOperate {
	Context cxt;
	FinishCallback fcallback;
	SmsHistoryAdapter smsHistoryAdapter;
	/**
	 * A new runnable is created for each confirmed deletion rather than reused.
	 */
	SmsHistoryDeleteRunnable runnable;
	
	public SmsHistoryDeleteOperate(Context cxt, SmsHistoryAdapter smsHistoryAdapter){
		this.cxt = cxt;
		this.smsHistoryAdapter = smsHistoryAdapter;
	}
	
	
    /**
     * Without a network connection, nothing happens: no dialog is shown and no request is made.
     */
    public void deleteHistory(final SmsHistory smsHistory){
    	if (check()) {
    		// The dialog is titled with the record's update time.
    		final AlterPopupDialog popupDialog = new AlterPopupDialog(cxt, smsHistory.getUpdatetime(), "确认要执行删除操作吗？");
    		popupDialog.show();
    		 View submit = popupDialog.findViewById(R.id.lw_btn_ok);
    		 View cancel= popupDialog.findViewById(R.id.lw_btn_quit);
    		 submit.setOnClickListener(new View.OnClickListener(){

    			 @Override
    			 public void onClick(View v) {
    				 runnable = new SmsHistoryDeleteRunnable(smsHistory ,(OperationListener) cxt);
    				 MelridexContext.application.request(runnable);
    				 // The dialog is hidden rather than dismissed, right after the request is
    				 // queued.
    				 popupDialog.hide();
    			 }

    		 });
    		 cancel.setOnClickListener(new View.OnClickListener(){
    			
    			 @Override
    			 public void onClick(View v) {
    				 popupDialog.hide();
    			 }

    		 });
    	}
    }
    /**
     * On success, the record removed is the object carried by the reply, not the argument of
     * deleteHistory, so that object must match an adapter entry for the row to disappear.
     */
    public void onResponse(int id, Bundle extras, boolean success, String content,
			Object obj, MelridexServerException err) {
    	if (success) {
    		SmsHistory smsobj = (SmsHistory) obj;
    		smsHistoryAdapter.remove(smsobj);
    		smsHistoryAdapter.notifyDataSetChanged();      
    		// Deleting the last remaining record closes the activity.
    		if( smsHistoryAdapter.getCount()==0){
    			((Activity) cxt).finish();
    		}
    	}else{
    		((Activity) cxt).findViewById(R.id.lw_list_view).setVisibility(View.GONE);
   		 	((Activity) cxt).findViewById(R.id.net_error).setVisibility(View.VISIBLE);
    	}
    }
    
	/**
	 * Returns true only when a network connection is available.
	 */
	public boolean check() {
		return !Utils.hasNoNet(cxt);
	}
  
}
