package com.galnovik.android.melridex.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能:未捕获异常处理
 * 程序崩溃时把异常和设备信息写成报告文件, 再交给原来的处理器;
 * 下次启动时通过意见反馈接口发送之前的报告, 发送成功后删除。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getSimpleName();
	private static final String CRASH_DIR = "crash";
	private static final String CRASH_REPORTER_EXTENSION = ".cr";

	private static CrashHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 设为默认的未捕获异常处理器(重复调用只更新 Context)
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveCrashInfoToFile(ex);
		} catch (Throwable e) {
			// 写报告失败时仍交给原处理器
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 发送之前保存的报告(等到已登录后), 发送成功的报告被删除。
	 */
	public void sendPreviousReportsToServer() {
		final File[] reports = getCrashReportFiles();
		if (reports == null || reports.length == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (File report : reports) {
					try {
						// 等到本次运行中有已登录的会话再发送
						while (MelridexContext.mApi == null || MelridexContext.mApi.getSession() == null
								|| !MelridexContext.mApi.getSession().isLinked()) {
							Thread.sleep(1000);
						}
						MelridexContext.mApi.feedback("[crash] " + Utils.readText(report));
						report.delete();
					} catch (Exception e) {
						MLog.e(TAG, "send crash report error " + e.getMessage());
					}
				}
			}
		}).start();
	}

	private File getCrashDir() {
		if (mContext == null) {
			return null;
		}
		File dir = new File(mContext.getFilesDir(), CRASH_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private File[] getCrashReportFiles() {
		File dir = getCrashDir();
		if (dir == null) {
			return null;
		}
		return dir.listFiles(new java.io.FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				return name.endsWith(CRASH_REPORTER_EXTENSION);
			}
		});
	}

	private void saveCrashInfoToFile(Throwable ex) throws Exception {
		File dir = getCrashDir();
		if (dir == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append('\n');
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append('\n');
		} catch (Exception e) {
		}
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());
		File file = new File(dir, "crash-" + System.currentTimeMillis() + CRASH_REPORTER_EXTENSION);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(sb.toString().getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}
		ExceptionFile.getInstance().writeErrorFile(sb.toString());
	}
}
