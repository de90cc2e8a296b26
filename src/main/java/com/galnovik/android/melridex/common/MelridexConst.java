package com.galnovik.android.melridex.common;

import android.provider.ContactsContract.Data;

/**
 * 功能:全局常量
 */
public class MelridexConst {

	/** 发布版本类型, 由资源 lw_app_relase 决定 */
	public enum Relase {
		ENTERPRISE, PERSONAL
	}

	/** 当前发布版本 */
	public static Relase relase = Relase.PERSONAL;

	/** 是否作为智能门户的内嵌应用运行 */
	public static boolean APP_IntelligencePortal = false;
	/** 是否显示版权信息 */
	public static boolean INFO_VISIBLE = true;
	/** 是否显示注册与支持 */
	public static boolean REG_AND_SUP = true;
	/** 是否保存默认服务器地址 */
	public static boolean SAVE_DEFAULT_URL = false;

	/** 服务器信息接口(拼在服务器地址之后) */
	public static final String LOCAL_SERVER = "/api.php/1/server_info";

	/** 登录来源 */
	public static final int LOGIN_FROM_SMART = 0;
	public static final int LOGIN_FROM_LOGIN = 1;

	/** 屏幕类型 */
	public static final int HVGA = 1;
	public static final int PADA = 2;
	/** 高度达到此值为平板 */
	public static final int maxHeigth = 1024;
	/** 高度超过此值为HVGA以上 */
	public static final int displayHeigth = 480;

	/** 列表界面类型 */
	public static final int ACTIVITY_CLOUD_FILE = 1;
	public static final int ACTIVITY_CLOUD_FILE_DETAIL = 2;
	public static final int ACTIVITY_CLOUD_FILE_MOVE = 3;

	/** 排序: [sort 0=名称 1=时间][order 0=升序 1=降序] */
	public static final String[][] SORTS = {
			{ "path collate nocase asc", "path collate nocase desc" },
			{ "update_time asc", "update_time desc" } };

	/** 搜索方式 */
	public static final Integer SEARCH_FILENAME = 0;
	public static final Integer SEARCH_FULL_CONTENT = 1;

	/** 上传类型 */
	public static final int UPLOAD_TYPE_UPLOAD_CUSTOM = 0;
	public static final int UPLOAD_TYPE_AUTO_UPLOAD_IMAGE = 1;
	public static final int UPLOAD_TYPE_AUTO_UPLOAD_VIDEO = 2;

	/** 备份记录显示状态: 已从传输列表删除, 仅后台保留 */
	public static final int BACKUP_BACKGROUND = 1;

	/** 备份元数据键 */
	public static final String AUTO_BACKUP_IMAGE = "auto_backup_image";
	public static final String AUTO_BACKUP_VIDEO = "auto_backup_video";
	public static final String AUTO_BACKUP_IMAGE_ONLY_WIFY = "auto_backup_image_only_wify";
	public static final String AUTO_BACKUP_VIDEO_ONLY_WIFY = "auto_backup_video_only_wify";
	public static final String AUTO_BACKUP_IMAGE_COUNT = "auto_backup_image_count";
	public static final String AUTO_BACKUP_VIDEO_COUNT = "auto_backup_video_count";
	public static final String AUTO_BACKUP_IMAGE_TIME = "auto_backup_image_time";
	public static final String AUTO_BACKUP_VIDEO_TIME = "auto_backup_video_time";
	public static final String BACKUP_CONTACT_COUNT = "backup_contact_count";
	public static final String BACKUP_SMS_COUNT = "backup_sms_count";
	public static final String BACKUP_SMS_RECENT_TIME = "backup_sms_recent_time";

	/** HTTP User-Agent */
	public static final String USER_AGENT = "Melridex-Android";

	/**
	 * 读取联系人数据的列, 按下标读取: 0 RAW_CONTACT_ID, 1-10 DATA1-DATA10, 11 DATA15(头像), 12 MIMETYPE
	 */
	public static final String[] CONTACTS_DATA_PROJECTION = new String[] {
			Data.RAW_CONTACT_ID, Data.DATA1, Data.DATA2, Data.DATA3,
			Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8,
			Data.DATA9, Data.DATA10, Data.DATA15, Data.MIMETYPE };
}
