/*
 * Sends the user's feedback text to the server as operation 64 and turns failures into exception
 * messages for the listener.
 */
package com.galnovik.android.melridex.runnables.setting;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

public class FeedbackRunnable extends AbstractOperation{

    private String description;

    public FeedbackRunnable(Bundle feedBundle, OperationListener listener){
        super(64,feedBundle,listener);
        setData(feedBundle);
    }
    
    /**
     * Stores the bundle as extras before reading "description"; a missing key leaves the text
     * null, and it is passed to feedback as it is.
     */
    public void setData(Bundle bundle){
    	super.setExtras(bundle);   
    	description=bundle.getString("description");
    }
    
    @Override
    protected void handleOperation() {
    	MLog.d(this.getClass().getSimpleName(), "## start FeedbackRunnable");
    	try{
    		// The call's result is not inspected. Server and IO exceptions carry their own
    		// message, and any other failure is reported with the generic net_error text and
    		// logged.
    		MelridexContext.mApi.feedback(description);
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			 e.printStackTrace();
		}catch (MelridexIOException e) {
			sendExceptionMsg(e);			
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## DelRunnable is wrong error info " + e.getMessage());
		}
    	MLog.d(this.getClass().getSimpleName(), "end FeedbackRunnable ");
    }
}
