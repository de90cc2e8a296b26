/*
 * Sends this device's registration record to an activation service. It builds a JSON object of
 * device, app and user fields, encrypts it with mApi.toDESPassWord, and posts a
 * "data=...&type=..." body through GPBUtils. The reply is parsed as JSON and only logged, so a
 * successful run sends nothing to the listener. The only callback is sendNotOlayMsg, on server
 * error code 432; other failures are just logged.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.GPBUtils;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.Date;

import org.json.JSONObject;

public class DevicesRunnable extends AbstractOperation{

	private DeviceInfo deivce;
	public DevicesRunnable(Bundle extras, OperationListener callback) {
		super(20, extras, callback);
		// The "user" extra must be a DeviceInfo, which supplies the uuid and site id in the
		// payload.
		deivce = (DeviceInfo) extras.getSerializable("user");
	}

	@Override
	public void run() {
		MLog.d(this.getClass().getSimpleName(), "start DevicesRunnable ");
		devicesStart();
		MLog.d(this.getClass().getSimpleName(), "end DevicesRunnable ");
	}

	private void devicesStart() {
		try {
            Thread.sleep(10);
            String mid = mService.getString(R.string.app_type);
            // mid is the app_type string without its first character.
            mid = mid.substring(1);
            String type = mService.getString(R.string.mobile);
            JSONObject data = new JSONObject();
            data.put("device_id", MelridexContext.mSystemInfo.getMEID());
            data.put("mid", mid);
            data.put("uuid", deivce.getUserUuid());
            data.put("app_version",mService.getString(R.string.version) );
            data.put("device_name", MelridexContext.mSystemInfo
                    .getDeviceName());
            data.put("os_type", type);
            data.put("os_version", MelridexContext.mSystemInfo.getSdkVer());
            // The nonce is the current time in epoch milliseconds, so two payloads with the same
            // device fields still differ.
            data.put("nonce", new Date().getTime());
            data.put("phone_type", MelridexContext.mSystemInfo.getPhoneType());
            data.put("model", MelridexContext.mSystemInfo.getDeviceName());
            data.put("siteid", deivce.getSiteID());
           
            String key = "YOUR_KEY";
            // The ciphertext of the whole JSON text is what gets sent. The plain JSON is only
            // logged.
            String ciphertext = MelridexContext.mApi.toDESPassWord(data.toString(), key);
            MLog.d(this.getClass().getSimpleName(), "## hash: "+data.toString());
            MLog.d(this.getClass().getSimpleName(), "## ciphertext: "+ciphertext);
            
            String url = "data=" +ciphertext + "&type=" + type;
            MLog.d(this.getClass().getSimpleName(), "## url : "+url);
            GPBUtils gpb = new GPBUtils(
                    "http://www.cloudstore.example/active/deviceRecord");

            // The body is encoded with the platform default charset. A null reply skips parsing
            // and ends the run quietly.
            byte[] result = gpb.getResult(url.getBytes());
            if (result != null) {
                JSONObject reval = new JSONObject(new String(result));
                MLog.d(this.getClass().getSimpleName(), "## "+reval.toString());
                Thread.sleep(10);
            }
        } catch (MelridexServerException e) {
        	// Only error code 432 notifies the listener, with an empty message; any other server
        	// error is only logged.
        	if(e.error == 432){
    			sendNotOlayMsg(0, "");
    		}
            e.printStackTrace();
            MLog.e(this.getClass().getSimpleName(),
                            "## DevicesRunnable is false");
        } catch (InterruptedException e) {
            e.printStackTrace();
            MLog.d(this.getClass().getSimpleName(),
                            "## DevicesRunnable is Force stop");
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(this.getClass().getSimpleName(),
                            "## DevicesRunnable error  "+e.getMessage());
        }
	}

    @Override
    protected void handleOperation() {
    }
}
