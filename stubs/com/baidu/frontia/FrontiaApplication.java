package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for Baidu Frontia's FrontiaApplication (the Baidu push/cloud SDK is not available here).
 * The app's IpApplication extends it; here it is a plain android.app.Application.
 */
public class FrontiaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
