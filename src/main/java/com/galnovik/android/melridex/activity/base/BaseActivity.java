/*
 * Registers each activity with the IpApplication list when created and removes it when destroyed,
 * and calls IpApplication.jumpLogin on every resume, including the first one after creation.
 */
package com.galnovik.android.melridex.activity.base;

import android.app.Activity;
import android.os.Bundle;

import com.common.app.IpApplication;

public class BaseActivity extends Activity
{
    
	protected void onResume() {
		super.onResume();
		IpApplication.jumpLogin(this);
		
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpApplication.getInstance().addActivity(this);
    }
    @Override
    protected void onDestroy() {
        IpApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
