/*
 * Registers a new account. The constructor copies the username and password out of the Bundle, and
 * handleOperation posts them as a form to the register endpoint of the currently selected server.
 * The JSON reply is reduced to its numeric code, wrapped in a Result and delivered through
 * sendSuccessMsg. A reply that never arrived or did not parse is reported with the net_error
 * string instead.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.RegHttpUtil;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegRunable extends AbstractOperation {
	
	private String  passWord;
	private String  userName;
	

	public RegRunable(Bundle bundle, OperationListener listener) {
		super(1, bundle, listener);
		setData(bundle);
		
	}
	
	/**
	 * Reads the "username" and "password" keys, leaving a field null when its key is missing. It
	 * is called from the constructor, so the values are fixed before the operation runs.
	 */
	public void setData(Bundle bundle) {
		userName = bundle.getString("username");
		passWord = bundle.getString("password");
		MLog.d(getClass().getSimpleName(), "## start register---"+userName);
	}

	@Override
	protected void handleOperation() {
		try {
			MLog.d(getClass().getSimpleName(), "## start register");
			registerStart();

			MLog.d(getClass().getSimpleName(), "end LoginBuilder ");
		} catch (Exception e) {

		}
        
	}
/**
 * The second argument is sent as both "password" and "confirm", so the two values always match.
 * Any exception is logged and becomes a null return, which the caller treats as a network error.
 * This covers a missing mServerInfo, a failed request, or a body that is not a JSON object.
 */
private JSONObject query(String loginName,String nickName) {
		
		JSONObject jsonRoot = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", loginName);
			map.put("password", nickName);
			map.put("confirm", nickName);
			map.put("XDEBUG_SESSION_START", "ECLIPSE_DBGP");
			map.put("KEY", "YOUR_API_KEY");			
			String url = MelridexContext.mServerInfo.getUrl() + "/api.php/1/register";
			MLog.d(getClass().getSimpleName(), "## start register---"+url);
			String response =RegHttpUtil.PostRequest(url, map);
			 jsonRoot = new JSONObject(response);
		} catch (Exception e) {
			MLog.d(getClass().getSimpleName(), "## start registeenr---"+e.getMessage());
		}

		return jsonRoot;
	}

	
	/**
	 * A null from query becomes a not-OK message with code 0; otherwise only the integer "code"
	 * field of the reply is passed on. A reply without "code", or with a non-integer one, makes
	 * getInt throw, and the failure goes to sendExceptionMsg.
	 */
	private void registerStart() {
		try {
			MLog.d(getClass().getSimpleName(), "## start register---"+userName);
			 JSONObject jsonRoot=query(userName,passWord);
			 
			 MLog.d(getClass().getSimpleName(), "## start register---query");
			 if(jsonRoot==null){
				 MLog.d(getClass().getSimpleName(), "## start register---query no use");
				 sendNotOlayMsg(0, mService.getString(R.string.net_error));
				 
			 }else{
				 Result mobileDev =new Result();
				 mobileDev.setCode(jsonRoot.getInt("code"));
				 sendSuccessMsg(null, mobileDev);
			}
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## LoginBuilder is wrong error info " + e.getMessage());
		}
	}
}
