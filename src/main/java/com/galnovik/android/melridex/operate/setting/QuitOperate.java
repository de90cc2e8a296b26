/*
 * Logs the user out after confirmation. The OK handler removes saved login preferences, clears
 * local tables and configs, and unlinks the session. It then closes every activity through
 * IpApplication and opens LoginActivity. removePreferencsByExit is static and needs only a
 * Context.
 */
package com.galnovik.android.melridex.operate.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.common.app.IpApplication;
import com.galnovik.android.melridex.activity.LoginActivity;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.runnables.setting.FeedbackRunnable;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.galnovik.android.simiyunjsdx.R;

/**
 * 退出操作
 */
public class QuitOperate {
	FeedbackRunnable runnable;
	Context cxt;
	public QuitOperate(Context cxt){
		this.cxt=cxt;
	}
	public void quit(){
		final AlterPopupDialog popupDialog=new AlterPopupDialog(cxt,"退出程序","退出将重新登录，确认退出？");
		popupDialog.show();
		View submit=popupDialog.findViewById(R.id.lw_btn_ok);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removePreferencsByExit(cxt);
				loginFailClean();
				IpApplication.getInstance().removeALLActivity();
				intentLogin();
			}
		});
	}
	public void intentLogin(){
		Intent intent = new Intent(cxt, LoginActivity.class);
		cxt.startActivity(intent);
	}
	public static void removePreferencsByExit(Context context){
		// All removed keys live in the preference file named by
		// MelridexConstants.prefs_serveraddr.
		SharedPreferences serverurl = context.getSharedPreferences(MelridexConstants.prefs_serveraddr, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = serverurl.edit();
		editor.remove("isAutoLogin");
		editor.remove("isRemPassword");
		editor.remove("username");
		// The server address is removed only in the enterprise release, so other releases keep it
		// across logouts.
		if(MelridexConst.relase==MelridexConst.Relase.ENTERPRISE){
			editor.remove("ServerAddress");
		}
		// commit writes synchronously, so the keys are already gone when the data cleanup and
		// activity shutdown that follow run.
		editor.commit();	
	}
	/**
	 * 清空本地数据并注销会话
	 */
	public void loginFailClean(){
		MLog.i(getClass().getName(),"切换账户，清空本地数据");
		// Uses MelridexContext.cxt rather than the dialog's context. The session is unlinked only
		// after local tables and configs are reset.
		ActionDB.clearAllTables(MelridexContext.cxt);
		ActionDB.reSetCongfigs(MelridexContext.cxt);
		MelridexContext.mApi.getSession().unlink();
	}
	

}
