/*
 * Holds preference key names and a typed put/get pair over a private SharedPreferences file named
 * "setting_date_" plus the current user's name from MelridexContext.mDevice, so each user name
 * gets its own file. setParam picks the typed putter from the runtime class name of the value.
 * getParam picks the getter from the class name of its default argument. The device user must be
 * set before either call, because both calls read it to build the file name.
 */
package com.galnovik.android.melridex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovik.android.melridex.common.MelridexContext;

/**
 * @Type 配置参数
 *
 */
public class SharedPreferUtil {

	public static final String IS_ABOUT_FAMILY="is_about_family";//关于家庭
	public static final String IS_ABOUT_CITY="is_about_city";//关于都市
	public static final String IS_ABOUT_ME="is_about_me";//关于我
	public static final String IS_DISPLAY_LIGHT="is_display_light";//明亮期间，关闭提示音
	public static final String IS_DISPLAY_NOTICE="is_display_notice";//明亮期间，关闭通知栏

	public static final String WATER_BIND="Water_Bind";//水费是否绑定
	public static final String GAS_BIND="Gas_Bind";//燃气费是否绑定
	public static final String ELECTRIC_BIND="Electric_Bind";//电费是否绑定
	public static final String SOCIAL_SECURITY_BIND="Social_Security_Bind";//社保是否绑定
	public static final String ACCUM_FUNDS_BIND="Accum_Funds_Bind";//公积金是否绑定
	public static final String INCOME_TAX_BIND="Income_Tax_Bind";//个人所得税是否绑定
	public static final String CAR_BIND="Car_Bind";//车辆违章是否绑定
	public static final String DRIVING_LICENSE_LBIND="Driving_License";//驾照违章是否绑定
	public static final String GOOGLE_SOCIALBIND = "Google";//谷歌账号是否绑定
	public static final String SINA_SOCIALBIND="Sina_SocialBind";//新浪
	public static final String TENCENT_SOCIALBIND = "Tencent";//腾讯
	public static final String DOUBAN_SOCIALBIND = "Douban";//豆瓣
	public static final String WEIXIN_SOCIALBIND = "WeiXin";//微信
	public static final String TAOBAO_SOCIALBIND = "Taobao";//淘宝


	public static final String ISGRID="isGrid";//文件视图/列表
	public static final String ISMIDNIGHT="isMidNight";//在静夜时间段备份
	public static final String ISMSG="isMsg";//自动备份新短消息
	public static final String ISRING="is_ring";//正在播放铃音
	public static final String ISVIBRATE="isvibrate";//可震动

	/**
	 * This is only the base name. Both methods append "_" and the user name, so a key written
	 * under one user is not seen under another.
	 */
	private static final String FILE_NAME = "setting_date";

	/**
	 * The putter is chosen by simple class name, so a boxed Integer goes to putInt. A value of any
	 * other type, such as a Double, matches no branch, and the commit then writes nothing new. A
	 * null object throws at getClass.
	 */
	public static void setParam(Context context, String key, Object object) {
		String type = object.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME +"_"+MelridexContext.mDevice.getUserName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}
		// commit writes to storage synchronously before returning.
		editor.commit();
	}

	/**
	 * Only the class of defObject is used to pick the getter; its value is never returned as the
	 * default. Since the parameter is typed String, the String branch is the one taken, and a
	 * missing key reads as "".
	 */
	public static Object getParam(Context context, String defObject, String strKey) {
		String type = defObject.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME +"_"+MelridexContext.mDevice.getUserName(), Context.MODE_PRIVATE);
		Object object = null;
		if ("String".equals(type)) {
			object = sp.getString(strKey, "");
		} else if ("Integer".equals(type)) {
			object = sp.getInt(strKey, 0);
		} else if ("Boolean".equals(type)) {
			object = sp.getBoolean(strKey, false);
		} else if ("Float".equals(type)) {
			// The int literal 0 widens to the float default 0.0f.
			object = sp.getFloat(strKey, 0);
		} else if ("Long".equals(type)) {
			object = sp.getLong(strKey, 0);
		}

		return object;
	}
}
