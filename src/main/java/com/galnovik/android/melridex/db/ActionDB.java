package com.galnovik.android.melridex.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能:数据库操作入口
 * 各方法打开 EboxDB 单例并调用其中的查询, 配置读取时同时更新 MelridexContext.mSystemInfo。
 */
public class ActionDB {

	private static EboxDB getDB(Context cxt) {
		return EboxDB.getInstance(cxt);
	}

	// ---------------------------------------------------------------- 配置

	/**
	 * 读取配置并写入系统信息; 配置行不存在时先重建。
	 */
	public static HashMap<String, Object> getConfigs(Context cxt) {
		EboxDB db = getDB(cxt);
		HashMap<String, Object> config = db.getConfig();
		if (config == null) {
			db.reSetConfigs();
			config = db.getConfig();
		}
		if (config != null) {
			MelridexContext.mSystemInfo.setLastTime(toLong(config.get("last_time")));
			MelridexContext.mSystemInfo.setAutoUpgrade(toInt(config.get("auto_update")) == 1);
			MelridexContext.mSystemInfo.setAutoLogin(toInt(config.get("auto_login")) == 1);
			MelridexContext.mSystemInfo.setOffLine(toInt(config.get("offline_login")) == 1);
			MelridexContext.mSystemInfo.setNotify(toInt(config.get("notify_info")) == 1);
			MelridexContext.mSystemInfo.setWifiUpDown(toInt(config.get("wifi_info")) == 1);
			MelridexContext.mSystemInfo.setSyncContactsTime(toLong(config.get("sync_contacts_time")));
			MelridexContext.mSystemInfo.setSyncNewsTime(toLong(config.get("sync_news_time")));
			MelridexContext.mSystemInfo.setSignTime(toLong(config.get("sign_time")));
			long blockSize = toLong(config.get("block_size"));
			if (blockSize > 0) {
				MelridexContext.mSystemInfo.setBlockSize(blockSize);
			}
		}
		return config;
	}

	/** 登录成功: 记录登录时间(秒)、自动登录和分块大小 */
	public static boolean updateConfigs(Context cxt, long lastTime,
			boolean autoLogin, long blockSize) {
		return getDB(cxt).updateConfigs(lastTime, autoLogin ? 1 : 0, -1, -1,
				-1, -1, -1, null, null, null, blockSize);
	}

	/** 脱机登录: 记录自动登录和脱机状态 */
	public static boolean updateConfigs(Context cxt, boolean autoLogin,
			boolean offLine) {
		return getDB(cxt).updateConfigs(0, autoLogin ? 1 : 0, offLine ? 1 : 0,
				-1, -1, -1, -1, null, null, null, -1);
	}

	/** 消息通知开关 1 开 0 关 */
	public static boolean updateNotifyInfoConfigs(Context cxt, int notify) {
		return getDB(cxt).updateConfigs(0, -1, -1, notify, -1, -1, -1, null,
				null, null, -1);
	}

	/** 仅wifi上传下载开关 1 开 0 关 */
	public static boolean updateWifiInfoConfigs(Context cxt, int wifi) {
		return getDB(cxt).updateConfigs(0, -1, -1, -1, wifi, -1, -1, null,
				null, null, -1);
	}

	public static void reSetCongfigs(Context cxt) {
		getDB(cxt).reSetConfigs();
	}

	public static void clearAllTables(Context cxt) {
		getDB(cxt).clearAllTables();
	}

	// ---------------------------------------------------------------- 帐户

	/**
	 * 读取保存的帐户, 没有时返回 null。键: teamName, userName, userUuid, nick, token, secret,
	 * email, objectPath, siteID, currentSize(Double), spaceSize(Double), isAdmin(Integer)
	 */
	public static HashMap<String, Object> getAccounts(Context cxt) {
		return getDB(cxt).getAccount();
	}

	/**
	 * 保存当前帐户(替换原有帐户), 密码不保存。
	 */
	public static boolean addAccounts(Context cxt, DeviceInfo device) {
		if (device == null) {
			return false;
		}
		return getDB(cxt).addAccount(
				MelridexContext.mSystemInfo.getDeviceName(),
				MelridexContext.mSystemInfo.getDeviceInfo(),
				device.getTeamName(), device.getUserName(), null,
				device.getNick(), device.getEmail(), device.getToken(),
				device.getSecret(), device.getUserUuid(),
				device.getDeviceUuid(), device.getObjectPath(),
				device.getSiteID(), device.getCurrentSize(),
				device.getSpaceSize());
	}

	/** 清除保存的令牌 */
	public static boolean updateAccountToken(Context cxt) {
		return getDB(cxt).updateAccountToken();
	}

	// ---------------------------------------------------------------- 服务器

	/** 保存的服务器, 键 id, name, ip, pc, port, status; 没有时返回 null */
	public static HashMap<String, Object> getServers(Context cxt) {
		return getDB(cxt).getServer();
	}

	public static boolean updateServers(Context cxt, String id, String name,
			String ip, String pc, int port, int status) {
		return getDB(cxt).updateServers(id, name, ip, pc, port, status);
	}

	// ---------------------------------------------------------------- 文件列表缓存

	public static void reSetDetails(Context cxt) {
		getDB(cxt).reSetDetails();
	}

	/** 未完成的上传 */
	public static ArrayList<Details> queryFileForUpload(Context cxt) {
		return getDB(cxt).queryUploadMulitDetails();
	}

	/** 目录下的文件, sort 为 true 时先按 sort 字段排序 */
	public static ArrayList<Details> getFileListByParentID(Context cxt,
			int parentID, boolean isSpecial, int offset, int limit,
			boolean sort, String sequence) {
		return getDB(cxt).queryDetailsByParentID(parentID, isSpecial, offset,
				limit, sort, sequence);
	}

	/** 按文件名搜索 */
	public static ArrayList<Details> queryFileListByByName(Context cxt,
			String name, boolean isSpecial, int offset, int limit,
			boolean sort, String sequence) {
		return getDB(cxt).queryDetailsByName(name, isSpecial, offset, limit,
				sequence);
	}

	/** 路径未被使用时返回 true */
	public static boolean queryFileExist(Context cxt, String path) {
		return getDB(cxt).queryExistByPath(path);
	}

	public static Details queryFileByPath(Context cxt, String path) {
		return getDB(cxt).queryDetailsByPath(path);
	}

	public static Details queryFileByHash(Context cxt, String hash) {
		return getDB(cxt).queryDetailsByHash(hash);
	}

	/** 插入或更新一项, 返回行id */
	public static long addOneDetails(Context cxt, Details details,
			boolean isSpecial) {
		List<Details> list = new ArrayList<Details>();
		list.add(details);
		return getDB(cxt).insertSomeDetail(list, isSpecial);
	}

	/** 插入或更新多项 */
	public static long addListDetails(Context cxt, List<Details> list,
			boolean isSpecial) {
		if (list == null || list.size() == 0) {
			return 0;
		}
		return getDB(cxt).insertSomeDetail(list, isSpecial);
	}

	/** 修改多项的状态为 flag */
	public static boolean updateToDetails(Context cxt, List<Details> list,
			int flag) {
		return getDB(cxt).updateSomeDetail(list, flag);
	}

	/** flag 0 按路径更新, 否则按 hash(无 hash 时按 id)更新 */
	public static boolean updateDetail(Context cxt, Details details, int flag) {
		return getDB(cxt).updateDetail(details, flag);
	}

	/** 删除一项, 目录连同其下所有项 */
	public static boolean delToDetails(Context cxt, Details details) {
		return getDB(cxt).delDetails(details.getPath(),
				details.getFileType() > 0);
	}

	public static boolean moveDetails(Context cxt, Details details,
			String newPath) {
		return getDB(cxt).moveDetail(details, newPath);
	}

	/**
	 * 从本地相同 hash 的已下载文件取缩略图等信息。
	 */
	public static boolean getThumbnail(Context cxt, Details details) {
		// 云端列出的项没有类型图标时按名称补上(图片浏览按 bt_jpg 选出图片)
		if (details != null && details.getIcon() == null && details.getName() != null) {
			details.setIcon(details.getFileType() > 0 ? "bt_folder" : Utils.getDetailsIcon(cxt, details.getName()));
		}
		if (details == null || details.getHash() == null
				|| details.getFileType() > 0) {
			return false;
		}
		return getDB(cxt).getThumbnailByHash(details);
	}

	/**
	 * 媒体库中的文件信息: name, path, icon, size(Long), thumbnail(媒体id); 查不到返回 null。
	 */
	public static HashMap<String, Object> getThumbnail(Context cxt, Uri uri) {
		if (uri == null) {
			return null;
		}
		HashMap<String, Object> map = null;
		ContentResolver cr = cxt.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(uri, new String[] { MediaStore.MediaColumns._ID,
					MediaStore.MediaColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.DATA,
					MediaStore.MediaColumns.SIZE,
					MediaStore.MediaColumns.MIME_TYPE }, null, null, null);
			if (c != null && c.moveToFirst()) {
				map = new HashMap<String, Object>();
				long id = c.getLong(0);
				String name = c.getString(1);
				String path = c.getString(2);
				String mime = c.getString(4);
				if (name == null && path != null) {
					name = new File(path).getName();
				}
				if (name != null) {
					map.put("name", name);
				}
				if (path != null) {
					map.put("path", path);
				}
				long size = c.getLong(3);
				if (size <= 0 && path != null) {
					size = new File(path).length();
				}
				map.put("size", Long.valueOf(size));
				String icon;
				if ((mime != null && mime.startsWith("video"))
						|| uri.toString().contains("/video/")) {
					icon = "bt_avi";
				} else if ((mime != null && mime.startsWith("image"))
						|| uri.toString().contains("/images/")) {
					icon = "bt_jpg";
				} else {
					icon = Utils.getDetailsIcon(cxt, name);
				}
				map.put("icon", icon);
				if ("bt_avi".equals(icon) || "bt_jpg".equals(icon)) {
					map.put("thumbnail", String.valueOf(id));
				}
			}
		} catch (Exception e) {
			MLog.e(ActionDB.class.getSimpleName(), "getThumbnail uri error " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return map;
	}

	/**
	 * 按本地文件路径查媒体库: thumbnail(媒体id), latitude, longitude(图片有时)。查不到时为空表。
	 */
	public static HashMap<String, String> getThumbnail(Context cxt,
			String path, String icon) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (path == null) {
			return map;
		}
		boolean video = "bt_avi".equals(icon);
		Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = video ? new String[] { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE }
				: new String[] { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.LATITUDE,
						MediaStore.Images.Media.LONGITUDE };
		Cursor c = null;
		try {
			c = cxt.getContentResolver().query(uri, projection,
					MediaStore.MediaColumns.DATA + "=?", new String[] { path },
					null);
			if (c != null && c.moveToFirst()) {
				map.put("thumbnail", String.valueOf(c.getLong(0)));
				String latitude = c.getString(1);
				String longitude = c.getString(2);
				if (latitude != null && longitude != null) {
					map.put("latitude", latitude);
					map.put("longitude", longitude);
				}
			}
		} catch (Exception e) {
			MLog.e(ActionDB.class.getSimpleName(), "getThumbnail path error " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return map;
	}

	// ---------------------------------------------------------------- 备份

	/** 备份设置值, 没有时返回 null */
	public static String getBackUpMeta(Context cxt, String key) {
		return getDB(cxt).getBackupMeta(key);
	}

	public static long updateBackUpMeta(Context cxt, String key, String value) {
		return getDB(cxt).replaceBackUpMeta(key, value);
	}

	/** 多个值以逗号连接保存 */
	public static long updateBackUpMeta(Context cxt, String key, String[] values) {
		if (values == null || values.length == 0) {
			return getDB(cxt).replaceBackUpMeta(key, "");
		}
		return getDB(cxt).replaceBackUpMeta(key, values);
	}

	/** 本地文件已自动备份时返回记录id, 否则 0 */
	public static Integer queryAutoBackUpExist(Context cxt, String objectPath,
			int uploadType) {
		return getDB(cxt).queryBackUpExistInfo(objectPath, uploadType);
	}

	/** 记录已上传(备份)的文件 */
	public static long addBackUpListDetails(Context cxt, List<Details> list) {
		if (list == null || list.size() == 0) {
			return 0;
		}
		return getDB(cxt).replaceBackUpInfo(list);
	}

	/** 更新一条备份记录(如显示状态) */
	public static long updateBackUpDetails(Context cxt, Details details) {
		List<Details> list = new ArrayList<Details>();
		list.add(details);
		return getDB(cxt).replaceBackUpInfo(list);
	}

	/** 已上传记录, where 为 SQL 条件 */
	public static ArrayList<Details> getUploadedInfo(Context cxt, int offset,
			int limit, String where, boolean sort, String sequence) {
		return getDB(cxt).queryAllBackUpExistInfo(offset, limit, where, sort,
				sequence);
	}

	// ---------------------------------------------------------------- 工具

	private static long toLong(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		return 0;
	}

	private static int toInt(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		return 0;
	}

	/** 已下载到本地的文件(传输列表的已下载), 新的在前 */
	public static ArrayList<Details> getDownloadedInfo(Context cxt, int offset,
			int limit) {
		return getDB(cxt).queryAllDetailsByFilter(
				"exist = 1 and object_path is not null and status = 4", false, offset, limit,
				false, "update_time desc");
	}
}
