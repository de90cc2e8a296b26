/*
 * Gives tab activities the same one-time global setup as BaseHttpActivity, minus the service
 * binding: the first creation in the process stores the application context, creates the
 * application object, unlinks any old session and starts the service, then marks the setup done
 * before the framework onCreate runs.
 */
package com.galnovik.android.melridex.activity.base;

import android.app.TabActivity;
import android.os.Bundle;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.common.MelridexContext;

public class BaseTabActivity extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (!MelridexContext.SystemInitialized) {
			MelridexContext.cxt = getApplicationContext();
			MelridexContext.application = new MyApplication();
			if (MelridexContext.mApi!=null && MelridexContext.mApi.getSession()!=null) 
			{
				MelridexContext.mApi.getSession().unlink();
			}
			MyApplication application = MelridexContext.application;
			application.getDisPlay(this);
			application.startSeviceFirst();
			
		}
		MelridexContext.SystemInitialized = true;
		super.onCreate(savedInstanceState);

	}

}
