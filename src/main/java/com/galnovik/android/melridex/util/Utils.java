package com.galnovik.android.melridex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.common.app.IpApplication;
import com.galnovik.android.melridex.activity.base.BaseAuthenticateActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.exception.ExceptionFile;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.setting.QuitOperate;
import com.galnovik.android.simiyunjsdx.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * 功能:通用工具(网络、存储、文件、图片、日期、许可证等)
 */
public class Utils {

	private static final String TAG = Utils.class.getSimpleName();

	/** 本地数据目录名 */
	private static final String STORE_FOLDER = "Melridex";

	/** SD卡剩余空间低于此值(字节)视为空间不足 */
	private static final long MIN_SDCARD_SPACE = 10L * 1024 * 1024;

	/** 许可证解密公钥(X.509, Base64) */
	private static final String LICENSE_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBZ4u90z6M6LPT2lJArlJYkLS6YNEx1RXUn1crZQltmyUxk5vPL9TUCFuNZyA3b3BYHiV8hcXgSk+331V5t53YJMT8Xv+UCnJnO3KSvSmMXLPcnG76P5Dj0m3DMQ/EwZSROjGb1kNtgo3NW6il1rIqukQjSNWKosqot7HOFh/TLwIDAQAB";

	private static final String[] IMAGE_ENDINGS = { "jpg", "jpeg", "png",
			"gif", "bmp", "webp" };
	private static final String[] VIDEO_ENDINGS = { "mp4", "3gp", "avi",
			"mkv", "mov", "wmv", "rm", "rmvb", "flv", "mpg", "mpeg", "m4v" };
	private static final String[] MUSIC_ENDINGS = { "mp3", "wav", "wma",
			"ogg", "aac", "amr", "m4a", "flac", "mid" };
	private static final String[] ZIP_ENDINGS = { "zip", "rar", "7z", "tar",
			"gz", "bz2" };

	// ---------------------------------------------------------------- 提示

	/**
	 * 显示提示信息, 非主线程调用时转到主线程。
	 */
	public static void MessageBox(final Context context, final String msg) {
		if (context == null || msg == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MessageBox(context, msg);
				}
			});
		}
	}

	// ---------------------------------------------------------------- 网络

	/**
	 * 网络类型: 0 无网络, 1 wifi, 2 移动网络, 3 移动wap(需代理)
	 */
	public static int checkNetworkType(Context context) {
		if (context == null) {
			return 0;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return 0;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		String extra = info.getExtraInfo();
		if (extra != null && extra.toLowerCase(Locale.US).contains("wap")) {
			return 3;
		}
		return 2;
	}

	public static boolean hasNetwork(Context context) {
		return checkNetworkType(context) != 0;
	}

	/**
	 * 无网络时提示并返回 true
	 */
	public static boolean hasNoNet(Context context) {
		if (!hasNetwork(context)) {
			MessageBox(context, context.getString(R.string.nonet));
			return true;
		}
		return false;
	}

	/** 当前是否wifi连接 */
	public static boolean isWify(Context context) {
		return checkNetworkType(context) == 1;
	}

	// ---------------------------------------------------------------- 存储

	/** SD卡是否可用 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 无SD卡时提示并返回 true
	 */
	public static boolean hasNoSdcard(Context context) {
		if (!checkSDCard()) {
			MessageBox(context, "SD卡不存在或不可用");
			return true;
		}
		return false;
	}

	/**
	 * SD卡不可用或剩余空间不足时提示并返回 true
	 */
	public static boolean hasNoSdcardSpace(Context context) {
		if (hasNoSdcard(context)) {
			return true;
		}
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			long free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
			if (free < MIN_SDCARD_SPACE) {
				MessageBox(context, "SD卡空间不足");
				return true;
			}
		} catch (Exception e) {
			MLog.e(TAG, "hasNoSdcardSpace error " + e.getMessage());
		}
		return false;
	}

	/**
	 * 程序数据根目录, 以分隔符结尾; 无SD卡时使用程序私有目录。
	 */
	public static String getSystemStorePath() {
		File root;
		if (checkSDCard()) {
			root = new File(Environment.getExternalStorageDirectory(), STORE_FOLDER);
		} else if (MelridexContext.cxt != null) {
			root = new File(MelridexContext.cxt.getFilesDir(), STORE_FOLDER);
		} else {
			root = new File(System.getProperty("java.io.tmpdir"), STORE_FOLDER);
		}
		if (!root.exists()) {
			root.mkdirs();
		}
		return root.getAbsolutePath() + File.separator;
	}

	/**
	 * 设置当前用户的本地目录(不以分隔符结尾)和临时目录(以分隔符结尾)。
	 */
	public static void setUserPath(String path) {
		if (path == null) {
			return;
		}
		if (path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}
		MelridexContext.mSystemInfo.setUserSdPath(path);
		String tmp = new StringBuilder(path).append(File.separator)
				.append(".ebox").append(File.separator).append("tmp")
				.append(File.separator).toString();
		MelridexContext.mSystemInfo.setTmpFilePath(tmp);
		File tmpDir = new File(tmp);
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
	}

	/**
	 * 读取手机信息到系统信息中
	 */
	public static void getDeviceInfo(Context context) {
		MelridexContext.mSystemInfo.setSdkVer(String.valueOf(Build.VERSION.SDK_INT));
		MelridexContext.mSystemInfo.setDeviceName(phoneModel());
		MelridexContext.mSystemInfo.setDeviceInfo(new StringBuilder("Android ")
				.append(Build.VERSION.RELEASE).toString());
		if (context != null) {
			try {
				String id = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (id != null) {
					MelridexContext.mSystemInfo.setMEID(id);
				}
			} catch (Exception e) {
				MLog.e(TAG, "getDeviceInfo error " + e.getMessage());
			}
		}
	}

	/** 手机型号 */
	public static String phoneModel() {
		String model = Build.MODEL;
		if (model == null || "".equals(model.trim())) {
			return "unknown";
		}
		return model.trim();
	}

	/** 是否有权限 */
	public static boolean hasPermission(Context context, String permission) {
		if (context == null) {
			return false;
		}
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	// ---------------------------------------------------------------- 文件

	/** 建立文件的上级目录 */
	public static boolean isExitParent(String path) {
		if (path == null) {
			return false;
		}
		return isExitParent(new File(path));
	}

	public static boolean isExitParent(File file) {
		File parent = file.getParentFile();
		if (parent == null) {
			return false;
		}
		if (parent.exists()) {
			return true;
		}
		return parent.mkdirs();
	}

	/** 复制文件 (to 为云端路径时复制到用户目录下的对应位置) */
	public static boolean toCopy(Context context, String from, String to) {
		to = toUserPath(to);
		InputStream in = null;
		OutputStream out = null;
		try {
			isExitParent(to);
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			MLog.e(TAG, "toCopy error " + e.getMessage());
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
		mediaStoreFileScan(context, new File(to));
		return true;
	}

	/** 移动文件 (to 为云端路径时移到用户目录下的对应位置) */
	public static boolean toMove(Context context, String from, String to) {
		to = toUserPath(to);
		File src = new File(from);
		File dest = new File(to);
		isExitParent(dest);
		if (dest.exists() && !dest.getAbsoluteFile().equals(src.getAbsoluteFile())) {
			dest.delete();
		}
		boolean ok = src.renameTo(dest);
		if (!ok) {
			ok = toCopy(context, from, to);
			if (ok) {
				src.delete();
			}
		} else {
			mediaStoreFileScan(context, dest);
		}
		return ok;
	}

	/** 删除文件或目录 */
	public static void toDelFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			FileUtils.recursionDelete(file);
		}
	}

	/** 删除本地生成的文件(如缓存图片) */
	public static void toDelSysFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}

	/** 通知媒体库扫描文件或目录 */
	public static void mediaStoreFileScan(Context context, File file) {
		if (context == null || file == null) {
			return;
		}
		try {
			if (file.isDirectory()) {
				context.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			} else {
				MediaScannerConnection.scanFile(context,
						new String[] { file.getAbsolutePath() }, null, null);
			}
		} catch (Exception e) {
			MLog.e(TAG, "mediaStoreFileScan error " + e.getMessage());
		}
	}

	/** 后缀名(不含点), 没有时为 "" */
	public static String getFileSuffix(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1);
	}

	/** 去掉后缀名的文件名 */
	public static String getFileNameNoSuffix(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		if (dot <= 0) {
			return name;
		}
		return name.substring(0, dot);
	}

	/** 合并重复的路径分隔符 */
	public static String formatPath(String path) {
		if (path == null) {
			return null;
		}
		return path.replace('\\', '/').replaceAll("/{2,}", "/");
	}

	/** 计算 sub 在 str 中出现的次数 */
	public static int strCount(String str, String sub) {
		if (str == null || sub == null || sub.length() == 0) {
			return 0;
		}
		int count = 0;
		int index = 0;
		while ((index = str.indexOf(sub, index)) >= 0) {
			count++;
			index += sub.length();
		}
		return count;
	}

	/** 路径是否以数组中的某个后缀结尾(忽略大小写) */
	public static boolean checkEndsWithInStringArray(String str, String[] endings) {
		if (str == null || endings == null) {
			return false;
		}
		String lower = str.toLowerCase(Locale.US);
		for (String end : endings) {
			if (end != null && lower.endsWith(end.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- 本地文件列表

	/**
	 * 文件浏览: 目录下的文件和文件夹(不含隐藏), 文件夹在前, 按名称排序。
	 * path 和 objectPath 都是本地绝对路径。
	 */
	public static ArrayList<Details> getThumbnailForLocal(Context context, File dir) {
		ArrayList<Details> list = new ArrayList<Details>();
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return list;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		for (File file : files) {
			if (file.isHidden()) {
				continue;
			}
			Details details = new Details();
			details.setPath(file.getAbsolutePath());
			details.setObjectPath(file.getAbsolutePath());
			details.setName(file.getName());
			details.setModifyTime(file.lastModified());
			if (file.isDirectory()) {
				details.setFileType(1L);
				details.setIcon("bt_folder");
				details.setThumbnail("-1");
			} else {
				details.setFileType(0L);
				String icon = getDetailsIcon(context, file.getName());
				details.setIcon(icon);
				details.setSize(file.length());
				details.setThumbnail(getMediaId(context, file.getAbsolutePath(), icon));
			}
			details.setSuccess(true);
			list.add(details);
		}
		return list;
	}

	/**
	 * 自动备份: 目录下(不含子目录)类型符合 icon(bt_jpg/bt_avi)的文件。
	 * path 为所在目录(相对SD卡根目录), objectPath 为本地绝对路径。
	 */
	public static ArrayList<Details> getFilesForLocal(Context context, File dir, String icon) {
		ArrayList<Details> list = new ArrayList<Details>();
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return list;
		}
		String folder = dir.getAbsolutePath();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (folder.startsWith(root + File.separator)) {
			folder = folder.substring(root.length() + 1);
		} else {
			folder = dir.getName();
		}
		for (File file : files) {
			if (!file.isFile() || file.isHidden()) {
				continue;
			}
			String fileIcon = getDetailsIcon(context, file.getName());
			if (icon != null && !icon.equals(fileIcon)) {
				continue;
			}
			Details details = new Details();
			details.setPath(folder);
			details.setName(file.getName());
			details.setObjectPath(file.getAbsolutePath());
			details.setIcon(fileIcon);
			details.setFileType(0L);
			details.setSize(file.length());
			details.setModifyTime(file.lastModified());
			details.setThumbnail(getMediaId(context, file.getAbsolutePath(), fileIcon));
			list.add(details);
		}
		return list;
	}

	/** 媒体库id, 不是图片视频或没有时为 "-1" */
	private static String getMediaId(Context context, String path, String icon) {
		if (context == null || !("bt_jpg".equals(icon) || "bt_avi".equals(icon))) {
			return "-1";
		}
		Uri uri = "bt_avi".equals(icon) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
			if (c != null && c.moveToFirst()) {
				return String.valueOf(c.getLong(0));
			}
		} catch (Exception e) {
			MLog.e(TAG, "getMediaId error " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return "-1";
	}

	// ---------------------------------------------------------------- 图标

	/**
	 * 按文件名得到图标名: bt_jpg, bt_avi, bt_music, bt_doc, bt_xls, bt_ppt, bt_pdf, bt_txt,
	 * bt_apk, bt_zip, bt_unknown
	 */
	public static String getDetailsIcon(Context context, String name) {
		String ext = getFileSuffix(name).toLowerCase(Locale.US);
		if (inArray(ext, IMAGE_ENDINGS)) {
			return "bt_jpg";
		} else if (inArray(ext, VIDEO_ENDINGS)) {
			return "bt_avi";
		} else if (inArray(ext, MUSIC_ENDINGS)) {
			return "bt_music";
		} else if (inArray(ext, ZIP_ENDINGS)) {
			return "bt_zip";
		} else if ("doc".equals(ext) || "docx".equals(ext) || "wps".equals(ext)) {
			return "bt_doc";
		} else if ("xls".equals(ext) || "xlsx".equals(ext)) {
			return "bt_xls";
		} else if ("ppt".equals(ext) || "pptx".equals(ext)) {
			return "bt_ppt";
		} else if ("pdf".equals(ext)) {
			return "bt_pdf";
		} else if ("txt".equals(ext) || "log".equals(ext)) {
			return "bt_txt";
		} else if ("apk".equals(ext)) {
			return "bt_apk";
		}
		return "bt_unknown";
	}

	/** 列表项的图标资源 */
	public static int getDetailsIcon(Context context, Details details) {
		return getResItByFileName(context, details.getFileType(), details.getName());
	}

	/** 按类型和文件名得到图标资源, 目录为 bt_folder */
	public static int getResItByFileName(Context context, long fileType, String name) {
		String icon = fileType > 0 ? "bt_folder" : getDetailsIcon(context, name);
		int res = context.getResources().getIdentifier(icon, "drawable",
				context.getPackageName());
		if (res == 0) {
			res = context.getResources().getIdentifier("bt_unknown", "drawable",
					context.getPackageName());
		}
		if (res == 0) {
			res = R.drawable.app_icon;
		}
		return res;
	}

	private static boolean inArray(String value, String[] array) {
		for (String s : array) {
			if (s.equals(value)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- 图片

	/**
	 * 媒体库缩略图, thumb 为媒体id, icon 为 bt_avi 时取视频缩略图。
	 */
	public static Bitmap getThumbnail(Context context, String thumb, String icon) {
		if (thumb == null || !NumberUtils.isNumeric(thumb)) {
			return null;
		}
		try {
			return getThumbnailByID(context, icon, Long.parseLong(thumb));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Bitmap getThumbnailByID(Context context, String icon, long id) {
		if (context == null || id <= 0) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try {
			if ("bt_avi".equals(icon)) {
				return MediaStore.Video.Thumbnails.getThumbnail(cr, id,
						MediaStore.Video.Thumbnails.MINI_KIND, options);
			}
			return MediaStore.Images.Thumbnails.getThumbnail(cr, id,
					MediaStore.Images.Thumbnails.MINI_KIND, options);
		} catch (Exception e) {
			MLog.e(TAG, "getThumbnailByID error " + e.getMessage());
		}
		return null;
	}

	/** 裁成正方形缩略图(边长100) */
	public static Bitmap getResizeImage(Bitmap bitmap) {
		return getResizeImage(bitmap, 100, 100);
	}

	/** 居中裁剪并缩放到指定大小 */
	public static Bitmap getResizeImage(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= 0 || h <= 0) {
			return bitmap;
		}
		float scale = Math.max((float) width / w, (float) height / h);
		int cropW = Math.round(width / scale);
		int cropH = Math.round(height / scale);
		int x = Math.max(0, (w - cropW) / 2);
		int y = Math.max(0, (h - cropH) / 2);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, new Rect(x, y, Math.min(w, x + cropW),
				Math.min(h, y + cropH)), new Rect(0, 0, width, height), paint);
		return result;
	}

	/** 圆角图片 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 在图片中间叠加一个图标(如视频播放标记) */
	public static Drawable makeBmp(Context context, Bitmap bitmap, int res) {
		Drawable base = new BitmapDrawable(context.getResources(), bitmap);
		Drawable mark;
		try {
			mark = context.getResources().getDrawable(res);
		} catch (Exception e) {
			return base;
		}
		LayerDrawable layer = new LayerDrawable(new Drawable[] { base, mark });
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int mw = Math.min(mark.getIntrinsicWidth() > 0 ? mark.getIntrinsicWidth() : w / 3, w);
		int mh = Math.min(mark.getIntrinsicHeight() > 0 ? mark.getIntrinsicHeight() : h / 3, h);
		layer.setLayerInset(1, (w - mw) / 2, (h - mh) / 2, (w - mw) / 2, (h - mh) / 2);
		return layer;
	}

	/** 用系统程序打开本地图片或视频 */
	public static void onSubmitOpen(Context context, String path, String icon) {
		if (path == null) {
			return;
		}
		String type = "bt_avi".equals(icon) ? "video/*" : "image/*";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MessageBox(context, "没有可以打开此文件的程序");
		} catch (Exception e) {
			MLog.e(TAG, "onSubmitOpen error " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- 文本、日期

	/** 文件大小的显示文本 */
	public static String getSize(long size) {
		return StringUtils.getSize(size, 0, 2);
	}

	/** 把模板中的 %s 换成 value */
	public static String replace(String template, String value) {
		if (template == null) {
			return null;
		}
		return template.replace("%s", value == null ? "" : value);
	}

	public static String replace(String template, float value) {
		return replace(template, String.valueOf((long) value));
	}

	/**
	 * 远程版本比本地版本新时返回 true, 版本号按点分隔逐段比较。
	 */
	public static boolean checkVersion(String local, String remote) {
		if (remote == null) {
			return false;
		}
		if (local == null) {
			return true;
		}
		String[] l = local.trim().split("\\.");
		String[] r = remote.trim().split("\\.");
		int len = Math.max(l.length, r.length);
		for (int i = 0; i < len; i++) {
			int lv = i < l.length ? parseVersionPart(l[i]) : 0;
			int rv = i < r.length ? parseVersionPart(r[i]) : 0;
			if (rv != lv) {
				return rv > lv;
			}
		}
		return false;
	}

	private static int parseVersionPart(String part) {
		StringBuilder digits = new StringBuilder();
		for (char ch : part.toCharArray()) {
			if (Character.isDigit(ch)) {
				digits.append(ch);
			} else {
				break;
			}
		}
		if (digits.length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(digits.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isEmail(String email) {
		if (email == null) {
			return false;
		}
		return email.trim().matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** 调用处的文件名(日志用) */
	public static String getFile() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		return trace.length > 1 ? trace[1].getFileName() : "";
	}

	/** 调用处的行号(日志用) */
	public static int getLine() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		return trace.length > 1 ? trace[1].getLineNumber() : 0;
	}

	public static String toDate(long time) {
		return DateUtils.formateDate(time, "yyyy-MM-dd HH:mm");
	}

	/** 用作文件名的时间 */
	public static String toDateName(long time) {
		return DateUtils.formateDate(time, "yyyyMMdd_HHmmss");
	}

	/** 今天只显示时间, 昨天显示"昨天", 其他显示日期 */
	public static String toChatDate(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return new SimpleDateFormat("HH:mm").format(new Date(time));
			} else if (days == 1) {
				return "昨天 " + new SimpleDateFormat("HH:mm").format(new Date(time));
			}
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	// ---------------------------------------------------------------- 摘要

	/** 字符串的MD5(小写十六进制) */
	public static String getMd5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			MLog.e(TAG, "getMd5 error " + e.getMessage());
			return null;
		}
	}

	/** 文件的SHA-1(小写十六进制), 读取失败时为 null */
	public static String getSignature(String filePath) {
		return com.melridex.client.common.Utils.getSignature(filePath);
	}

	/** 数据的SHA-1(小写十六进制), 数据为 null 时为 null */
	public static String getSignature(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return toHex(md.digest(data));
		} catch (Exception e) {
			MLog.e(TAG, "getSignature error " + e.getMessage());
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(
					Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- 许可证

	/**
	 * 许可证解码: "xxx||<base64密文>" (也可用 ";;" 分隔), 用内置公钥按 RSA/ECB/PKCS1 解密得到 JSON。
	 */
	private static JSONObject decodeLicense(String content) throws Exception {
		if (content == null) {
			throw new Exception("paramters is null");
		}
		content = content.replace("||", ";;");
		String[] ss = content.split(";;");
		if (ss.length < 2) {
			throw new Exception("公钥非法");
		}
		byte[] keyData = android.util.Base64.decode(LICENSE_PUBLIC_KEY,
				android.util.Base64.DEFAULT);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		RSAPublicKey publicKey = (RSAPublicKey) keyFactory
				.generatePublic(new X509EncodedKeySpec(keyData));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		byte[] cipherData = android.util.Base64.decode(ss[1],
				android.util.Base64.DEFAULT);
		byte[] output = cipher.doFinal(cipherData);
		return new JSONObject(new String(output, "UTF-8"));
	}

	/** 许可证中的设备数上限(mdc) */
	public static int encryptRSA(String content) throws Exception {
		JSONObject json = decodeLicense(content);
		if (json.has("mdc")) {
			return json.getInt("mdc");
		}
		throw new Exception("get json key error");
	}

	/** 许可证中的用户数上限(muc) */
	public static long encryptRSAAndGetUser(String content) throws Exception {
		JSONObject json = decodeLicense(content);
		if (json.has("muc")) {
			return json.getLong("muc");
		}
		throw new Exception("get json key error");
	}

	/**
	 * 许可证有效期(exp, yyyy-MM-dd, 当天有效)未过时返回 true。
	 */
	public static boolean encryptRSACheckLisence(String content) throws Exception {
		JSONObject json = decodeLicense(content);
		if (!json.has("exp")) {
			throw new Exception("get json key error");
		}
		Date expire = new SimpleDateFormat("yyyy-MM-dd").parse(json.getString("exp"));
		Calendar end = Calendar.getInstance();
		end.setTime(expire);
		end.add(Calendar.DAY_OF_MONTH, 1);
		return new Date().before(end.getTime());
	}

	// ---------------------------------------------------------------- 退出、日志

	/** 退出帐户时清除保存的登录信息 */
	public static void removePreferencsByExit(Context context) {
		QuitOperate.removePreferencsByExit(context);
	}

	/**
	 * 后台上传错误日志(通过意见反馈接口), 成功后删除日志。
	 */
	public static void sendErrorLog(Context context) {
		final String logPath = ExceptionFile.getInstance().getCrashReportFiles(context);
		if (logPath == null || MelridexContext.mApi == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(logPath);
					String log = readText(file);
					// 只上传最后一部分日志
					if (log.length() > 20000) {
						log = log.substring(log.length() - 20000);
					}
					StringBuilder sb = new StringBuilder("[log] ")
							.append(MelridexContext.mSystemInfo.getDeviceName()).append(" ")
							.append(MelridexContext.mSystemInfo.getDeviceInfo()).append(" ")
							.append(MelridexContext.mSystemInfo.getVersion()).append("\n")
							.append(log);
					MelridexContext.mApi.feedback(sb.toString());
					file.delete();
				} catch (Exception e) {
					MLog.e(TAG, "sendErrorLog error " + e.getMessage());
				}
			}
		}).start();
	}

	/** 读取文本文件(UTF-8) */
	public static String readText(File file) throws java.io.IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 退出程序: 结束登录状态和后台服务, 关闭所有界面。
	 */
	public static void exitApp(Activity activity) {
		if (activity instanceof BaseAuthenticateActivity) {
			((BaseAuthenticateActivity) activity).end();
		}
		IpApplication app = IpApplication.getInstance();
		if (app != null) {
			app.removeALLActivity();
		}
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/** 云端路径(下载的文件)在用户目录下的本地路径; 已在用户目录下的路径原样返回 */
	public static String toUserPath(String path) {
		String user = MelridexContext.mSystemInfo.getUserSdPath();
		if (user == null || path == null || path.startsWith(user)) {
			return path;
		}
		return user + path;
	}
}
