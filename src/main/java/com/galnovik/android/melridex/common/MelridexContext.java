/*
 * Process-wide mutable static state shared across the app. It holds the context, application,
 * media player and API client; device, system, server and notification info; the device list;
 * flags for initialization, thread running, logout and upload stop; an image cache; and smiley
 * resources. None of these fields is synchronized or final.
 */
package com.galnovik.android.melridex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.model.ServerInfo;
import com.galnovik.android.melridex.model.SystemInfo;
import com.galnovik.android.melridex.model.SystemNotify;
import com.melridex.client.MelridexAPI;
import com.melridex.client.session.AuthSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <b>功能描述</>：需要操作需要批量来进行的全部交给整个系统上下文去处理<br>
 * 
 */
public class MelridexContext {
	// 代表程序中需要使用到的上下文对象
	public static Context cxt;
	public static MyApplication application;
	public static MediaPlayer mMedia;
	
	/** 标识控制整个系统是否已经完成了自己所需要的初始化工作 */
	public static boolean SystemInitialized = false;
	
	/**
	 * 子线程是否运行
	 */
	public static boolean threadIsable = true;
	//代表整个系统的创建的oauth的接口
	public static MelridexAPI<AuthSession> mApi;
	//代表外界因素的代码描述变量
	public static int SDK_INT = android.os.Build.VERSION.SDK_INT;
	/**
	 * Null until some caller assigns it.
	 */
	public static String sharedPath;
	/**
	 * Starts at 2; DoInitBeforMain sets it to 1 during its init.
	 */
	public static int userType = 2;//用户类型
	public static boolean appdataLoaded = false;
	
	//代表需要在程序生命周期中共享的资源
	public static Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	
	//代表程序中一次性个人绑定数据属性描述
	public static DeviceInfo mDevice = new DeviceInfo();
	/**
	 * These info objects exist from class load, so reads never see null. DoInitBeforMain reads
	 * sdPath, userSdPath, the server url, the user name and the API key from them, so their
	 * contents must be filled before it runs.
	 */
	public static SystemInfo mSystemInfo = new SystemInfo();
	public static ServerInfo mServerInfo = new ServerInfo();
	public static SystemNotify mSystemNotify = new SystemNotify();
	
	//代表交换信息
	public static String message = null;
	
	/** 记录当前服务器状态的类 */
	public static ArrayList<ServerBean> deviceList = null;
	
	/** 记录当前的登陆状态 */
	public static boolean logout = false;

	//标识是否要停止上传
	public static boolean uploadStop = false;
	
	/** 表情用到的资源文件 */
	public static Integer[] DEFAULT_SMILEY_RES_IDS;
	/**
	 * Null until assigned, like DEFAULT_SMILEY_RES_IDS.
	 */
	public static String[] mSmileyTexts;
	
}
