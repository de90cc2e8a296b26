package com.galnovik.android.melridex.common;

/**
 * 功能:SharedPreferences 文件名等常量
 */
public class MelridexConstants {

	/** 保存服务器地址的 SharedPreferences 文件名 */
	public static final String prefs_serveraddr = "prefs_serveraddr";
}
