/*
 * Validates a registration form and, if every check passes, sends the trimmed username and
 * password to the server while a wait dialog is shown. The Context given to the constructor is
 * cast to Activity and to OperationListener, so it must be both, and its layout must contain
 * R.id.checkbox. The RegRunable is created on the first request and reused after that. onResponse
 * dismisses the dialog, turns the numeric result code into a message, and closes the Activity when
 * registration succeeds.
 */
package com.galnovik.android.melridex.operate.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.RegRunable;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Result;
import com.melridex.client.exception.MelridexServerException;

public class RegisterOperate {

    RegRunable runnable;
    Context cxt;
    WaitDialog waitDialog;
    
	public RegisterOperate(Context cxt){
		waitDialog = new WaitDialog(cxt);
		this.cxt = cxt;
	}
	
	/**
	 * Returns false only when Utils.hasNoNet reports no network. In that case register does
	 * nothing at all and shows no message.
	 */
	public boolean check() {
		boolean result = true;
		if (Utils.hasNoNet(cxt)) {
			result = false;
		}
		return result;

	}
	
	/***
	 * 注册
	 * @param name
	 * @param password
	 * @param repass
	 */
	public void register(String name,String password,String repass){
		if (check()) {
			// Registration is refused until a server address has been set in
			// MelridexContext.mServerInfo. This check runs before any of the form fields are
			// checked.
			if(StringUtils.isEmpty(MelridexContext.mServerInfo.getUrl())){
				Utils.MessageBox(cxt, "输入服务器地址后才能注册");
				return;
			}
			CheckBox checkBox = (CheckBox) ((Activity) cxt).findViewById(R.id.checkbox);
			if (!checkBox.isChecked()) {
				Utils.MessageBox(cxt, "请仔细阅读协议，并确认");
			} else if (StringUtils.isEmpty(name)) {
				Utils.MessageBox(cxt, "用户名不能为空");
			} else if (StringUtils.isEmpty(password)) {
				Utils.MessageBox(cxt, "密码不能为空");
			} else if(StringUtils.isEmpty(repass)){
				Utils.MessageBox(cxt, "确认密码不能为空");
			}else{
				// Lengths are measured after trimming, so " ab " becomes "ab" (2 characters) and
				// passes the 2–128 username limit.
				name = name.trim();
				password = password.trim();
				repass = repass.trim();
				if (name.length() < 2 || name.length() > 128) {
					Utils.MessageBox(cxt, "用户名长度不正确！");
				}else if(password.length() < 5 || password.length() > 20 || repass.length() < 5 || repass.length() > 20){
					Utils.MessageBox(cxt, "密码必须大于等于5位，小于等于20位数字、字符组合");
				} else if (!password.equals(repass)) {
					Utils.MessageBox(cxt, "两次密码输入不一致");
				} else {
					waitDialog.show();
					Bundle bundle = new Bundle();
					bundle.putString("username", name);
					bundle.putString("password", password);
					// Only the first call builds a runnable. Later calls swap in the new Bundle
					// and queue the same object again.
					if (runnable == null) {
						runnable = new RegRunable(bundle, (OperationListener) cxt);
					} else {
						runnable.setData(bundle);
					}
					MelridexContext.application.request(runnable);
				}
			}
		}
	}
	
	public void onResponse(int RequestID, Bundle extras, boolean success, String response, Object obj, MelridexServerException err) {
		waitDialog.dismiss();
		if (success) {
			if (obj == null) {
				Utils.MessageBox(cxt, "用户注册失败");
			} else {
				String[] resReg = {
						"服务器返回未知类型错误",
						"注册成功，赶紧登录体验吧！",
						"用户名已经存在",
						"密码必须大于等于5位，小于等于20位数字、字符组合",
						"用户名长度不正确",
						"用户名包含特殊字符", 
						"用户名不能以点号结尾", 
						"系统未开放注册",
						"系统未开放注册",
						"设备数量超过限制",
						"用户数量超过限制"
				};
				// The array has 11 entries, so the codes 1 to 10 each have their own message. For
				// example, code 2 shows the username-already-exists text, while code 11 or any
				// negative code is reset to 0.
				Result result = (Result) obj;
				// unknown codes map to the generic error message at index 0
				if(result.getCode() < 1 || result.getCode() >= resReg.length){
					// The clamped code is written back into the Result itself, so the code == 1
					// check below sees the corrected value.
					result.setCode(0L);
				}
				Utils.MessageBox(cxt, resReg[Long.valueOf(result.getCode()).intValue()]);
				if(result.getCode() == 1){
					((Activity)cxt).finish();
				}
			}
		} else {
			// On a failed request the raw response string is shown as it is, with no mapping.
			Utils.MessageBox(cxt, response);
		}
	}
}
