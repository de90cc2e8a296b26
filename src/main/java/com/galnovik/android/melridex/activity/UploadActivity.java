/*
 * Launches the camera, the video recorder or the in-app pickers to attach media, and turns a
 * picked item into a Details record. One shared instance is rebound to the caller's Activity on
 * each getInstance call, so every method acts on the activity passed most recently. The photo
 * branch stores its target file in LocalNavigation before starting the camera, and getFilePath
 * reads that same value back when the result returns.
 */
package com.galnovik.android.melridex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class UploadActivity {
	private Activity activity;
	private String CREATE_FILE_PATH;
	private static UploadActivity sInstance;
	
	/**
	 * Creates the instance on first use, then swaps in the given activity every time, so all
	 * callers share one object and the last activity passed wins.
	 */
	public static UploadActivity getInstance(Activity activity){
		if(null == sInstance){
			sInstance = new UploadActivity();
		}
		sInstance.setActivity(activity);
		return sInstance;
	}
	
	private void setActivity(Activity activity){
		this.activity = activity;
	}
	
	public String getFilePath(){
		return LocalNavigation.getInstance().getMediaPath();
	}
	
	/**
	 * Each branch starts its activity with a request code (2003, 2004, 2001, 2002 or 2000) that
	 * the activity's onActivityResult must match; a which of 2 or any unlisted value does nothing.
	 */
	public void uploadComments(int which, String path) {
        switch (which) {
            case 0:  // take a picture
                if (!Utils.hasNoSdcardSpace(activity)) {
                    // Example: with SD path "/sdcard" and path "/Camera" the image goes to
                    // "/sdcard/Camera/<date name>.jpg"; path is joined without a separator, so it
                    // must start with one.
                    String filename = Utils.toDateName(System.currentTimeMillis())
                            + ".jpg";
                    String pathString = MelridexContext.mSystemInfo.getUserSdPath()
                            + path + File.separator + filename;
                    File file = new File(pathString);
                    // Saved before launch so getFilePath can still return it when the camera
                    // result arrives.
                    LocalNavigation.getInstance().setMediaPath(file.getAbsolutePath());
                    Utils.isExitParent(getFilePath());
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    activity.startActivityForResult(i, 2003);
                }

                break;
            case 1:
                if (!Utils.hasNoSdcardSpace(activity)) {
                    Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);
                    i.putExtra(MediaStore.EXTRA_SIZE_LIMIT,MelridexContext.mSystemInfo.getMaxBlock());
                    activity.startActivityForResult(i, 2004);
                }

                break;
            case 3:  // photo
                Intent photoPickerIntent = new Intent(activity,
                        GridViewFolderActivity.class);
                photoPickerIntent.putExtra("flag",
                        2001);
                activity.startActivityForResult(photoPickerIntent,
                        2001);
                break;
            case 4:  // videos
                Intent videoPickerIntent = new Intent(activity,
                        GridViewFolderActivity.class);
                videoPickerIntent.putExtra("flag",
                        2002);
                activity.startActivityForResult(videoPickerIntent,
                        2002);
                break;
            case 5: // file
                Intent fileBrowserIntent = new Intent(activity,
                        FileBrowserActivity.class);
                activity.startActivityForResult(fileBrowserIntent,
                        2000);
                break;
            default:
                break;
        }
    }
	
	/**
	 * Returns null when ActionDB.getThumbnail gives no map; absent keys leave fields null and size
	 * 0, while present keys must hold non-null values and "size" must be a Long. The name gets
	 * mPath as prefix, e.g. "a.jpg" under "/sdcard/x" becomes "/sdcard/x/a.jpg", and the modify
	 * time is now, not the file's.
	 */
	public Details getMedia(Uri uri, String mPath){
        HashMap<String, Object> thisHash = ActionDB.getThumbnail(activity, uri);
        if (thisHash == null) {
            return null;
        } else {
            String name = null;
            String path = null;
            String thumbnail = null;
            String icon =null;
            long size = 0;

            if (thisHash.containsKey("name")) {
                name = thisHash.get("name").toString();
            }

            if (thisHash.containsKey("path")) {
                path = thisHash.get("path").toString();
            }

            if (thisHash.containsKey("icon")){
                icon = (String)thisHash.get("icon");
            }

            if (thisHash.containsKey("size")){
                size = (Long) thisHash.get("size");
            }

            if (thisHash.containsKey("thumbnail"))
                thumbnail = thisHash.get("thumbnail").toString();

            if (name != null)
                name = mPath + File.separator + name;
            Details meta = new Details(name, null);
            meta.setIcon(icon);
            meta.setFileType(0L);
            if (name != null)
                meta.setNameByPath();

            meta.setObjectPath(path);
            meta.setSize(size);
            meta.setThumbnail(thumbnail);
            meta.setModifyTime(new Date().getTime());
            return meta;
        }

	}
	
	/**
	 * Null path or missing file gives null; otherwise size is the file length and the name comes
	 * from setNameByUrl. A null thumbnail triggers a media store scan, but the record still
	 * carries null.
	 */
	public Details getMedia(String objectPath, String thumbnail, String icon){
		if (objectPath == null) {
            return null;
        } else {
        	File file = new File(objectPath);
 			if(!file.exists())return null;
 			if(thumbnail == null){
 				Utils.mediaStoreFileScan(activity, file);
 			}
 			Details meta = new Details(null, thumbnail);
            meta.setIcon(icon);
            meta.setFileType(0L);
            meta.setObjectPath(file.getPath());
            meta.setSize(file.length());
            meta.setModifyTime(new Date().getTime());
        	meta.setNameByUrl();
            return meta;
        }
	}
}
