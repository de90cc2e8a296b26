/*
 * Validates a password change locally, sends it and reports the server's answer. modify checks the
 * network, then emptiness, then length, then that both new entries match, and shows the first rule
 * that fails. Only after that is a reused ModifyPasswordRunnable submitted with the old and new
 * passwords. onResponse maps the reply to a message and closes the activity on success.
 */
package com.galnovik.android.melridex.operate.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.setting.ModifyPasswordRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.api.beans.Result;
import com.melridex.client.exception.MelridexServerException;

/**
 * 修改密码
 */
public class ModifyPasswordOperate {
	Context cxt;
	public ModifyPasswordOperate(Context cxt){
		this.cxt=cxt;
	}
	public boolean check() {
		return !Utils.hasNoNet(cxt);
	}
	ModifyPasswordRunnable runnable;
	public void modify(String olderPwd,String newPwd,String newPwd2){
		if(check()){
			if("".equalsIgnoreCase(olderPwd)){
				Utils.MessageBox(cxt,"当前密码不能为空");
			}else if("".equalsIgnoreCase(newPwd)){
				Utils.MessageBox(cxt,"新密码不能为空");
			}else if("".equalsIgnoreCase(newPwd2)){
				Utils.MessageBox(cxt,"确认密码不能为空");
			}else if(olderPwd.length()<5||olderPwd.length()>20||newPwd.length()<5||newPwd.length()>20||newPwd2.length()<5||newPwd2.length()>20){
				Utils.MessageBox(cxt,"密码必须大于等于5位，小于等于20位数字、字符组合");
			}else if(!newPwd.equals(newPwd2)){
				Utils.MessageBox(cxt,"确认密码必须相等");
			}else{
				Bundle bundle=new Bundle();
				bundle.putString("olderPwd", olderPwd);
				bundle.putString("newPwd", newPwd);
				// The runnable is created once and later calls only replace its data.
				if(runnable==null){
					runnable=new ModifyPasswordRunnable(bundle,(OperationListener) cxt);
				}else{
					runnable.setData(bundle);
				}
				MelridexContext.application.request(runnable);
			}
		}
	}
	public void onResponse(int workID, Bundle bundle, boolean result,
			String msg, Object obj, MelridexServerException sle) {
		if(result){
			if(obj==null){
				Utils.MessageBox(cxt, "密码修改失败");
			}else{
				Result res = (Result) obj;
				// By the messages shown, code 1 means a wrong current password and code 2 a failed
				// length rule. Any other code is treated as success.
				if(res.getCode()==1){
					Utils.MessageBox(cxt, "原始密码不正确");
				}else if(res.getCode()==2){
					Utils.MessageBox(cxt, "密码必须大于等于5位，小于等于20位数字、字符组合");
				}else{
					Utils.MessageBox(cxt, "密码修改成功");
					((Activity)cxt).finish();
				}
				
			}
		}else{
			Utils.MessageBox(cxt, "密码修改失败");
		}
		
	}
	
	
}
