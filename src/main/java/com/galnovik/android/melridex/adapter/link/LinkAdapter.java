/*
 * Restyles the ShareSDK authorization page. The title bar gets the bg_head background, and its
 * title and right button take text colors from lw_headbar_title; onDestroy only logs to standard
 * output.
 */
package com.galnovik.android.melridex.adapter.link;

import android.content.res.ColorStateList;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.simiyunjsdx.R;

public class LinkAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		getTitleLayout().setBackgroundResource(R.drawable.bg_head);
		// Reads resources from the global MelridexContext.cxt, so it must be set before this page
		// opens.
		ColorStateList csl=(ColorStateList)MelridexContext.cxt.getResources().getColorStateList(R.color.lw_headbar_title);
		getTitleLayout().getBtnRight().setTextColor(csl);
		getTitleLayout().getTvTitle().setTextColor(csl);
	}
	
	@Override
	public void onDestroy() {
		System.out.println("> ShareSDKUIShell will be destroyed.");
	}
}
