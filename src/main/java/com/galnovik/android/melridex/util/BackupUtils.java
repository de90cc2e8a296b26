/*
 * Stores and reads backup bookkeeping as string values in ActionDB's backup metadata. Image and
 * video counts use fixed keys, while other counts and timestamps use keys the caller supplies.
 * Counts are kept as decimal text and timestamps as local time in the pattern yyyy-MM-dd HH:mm:ss,
 * so the readers here either parse them back or slice off the date part.
 */
package com.galnovik.android.melridex.util;

import android.content.Context;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.db.ActionDB;

import java.util.Date;

public class BackupUtils {

    public static Integer getBackupImageCount(Context cxt){
    	String countS = ActionDB.getBackUpMeta(cxt, MelridexConst.AUTO_BACKUP_IMAGE_COUNT);
    	// A key that was never written reads as 0; a stored value that is not a decimal integer
    	// makes Integer.valueOf throw NumberFormatException.
    	Integer count = countS==null?0:Integer.valueOf(countS);
    	return count;
    }
    
    public static void setBackupImageCount(Context cxt, Integer count){
    	ActionDB.updateBackUpMeta(cxt, MelridexConst.AUTO_BACKUP_IMAGE_COUNT, String.valueOf(count));
    }
    
    public static Integer getBackupVideoCount(Context cxt){
    	String countS = ActionDB.getBackUpMeta(cxt, MelridexConst.AUTO_BACKUP_VIDEO_COUNT);
    	Integer count = countS==null?0:Integer.valueOf(countS);
    	return count;
    }
    
    public static void setBackupVideoCount(Context cxt, Integer count){
    	ActionDB.updateBackUpMeta(cxt, MelridexConst.AUTO_BACKUP_VIDEO_COUNT, String.valueOf(count));
    }
    
    public static void setBackupRecentTime(Context cxt, String key){
    	ActionDB.updateBackUpMeta(cxt, key, DateUtils.formateDate(new Date().getTime(),"yyyy-MM-dd HH:mm:ss"));
    }
    
    public static void setBackupCount(Context cxt, String key, Integer count){
    	ActionDB.updateBackUpMeta(cxt, key, String.valueOf(count));
    }
    
    
    public static String getBackupMetaKey(Context cxt,String key){
    	return ActionDB.getBackUpMeta(cxt, key);
    }
    
    public static String getBackupMetaKeyCount(Context cxt,String key){
    	String countString = ActionDB.getBackUpMeta(cxt, key);
    	return countString==null?"0":countString;
    }
    
    public static String getBackupMetaKeyRecentTime(Context cxt,String key){
    	String countString = ActionDB.getBackUpMeta(cxt, key);
    	// Keeps the first ten characters, which is the yyyy-MM-dd part of a value written by
    	// setBackupRecentTime; a stored value shorter than ten characters makes substring throw.
    	return countString==null?null:countString.substring(0, 10);
    }
    
    public static String getBackupMetaKeyRecentTimeComplete(Context cxt,String key){
    	String countString = ActionDB.getBackUpMeta(cxt, key);
    	return countString==null?null:countString;
    }
}
