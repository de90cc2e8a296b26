/*
 * Classifies file names by the text after the last dot, compared case-insensitively against fixed
 * lists for images, office-editable documents and PDF.
 */
package com.galnovik.android.melridex.util;

import android.annotation.SuppressLint;

public class FileTypeUtils {
	public static boolean checkIsImage(String tmpName){
		// A null or empty name is never a match.
		if(tmpName==null||"".equals(tmpName)){
			return false;
		}
		// With no dot, lastIndexOf gives -1, so the whole name is taken: "photo.JPG" yields "jpg"
		// and matches, and a bare "png" also counts as an image.
		tmpName = tmpName.substring(tmpName.lastIndexOf(".")+1, tmpName.length());
		tmpName = tmpName.toLowerCase();
		boolean returnValue = false;
		String[] prefixs = {"jpeg", "jpg","bmp", "gif", "ico", "png", "jiff", "tif", "tiff","cpx", "dwg", "eps", "pm5"};
		for (String s:prefixs) {
			if(s.equalsIgnoreCase(tmpName)){
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}
	
	@SuppressLint("DefaultLocale")
	public static boolean checkCanOfficeEdit(String tmpName){
		if(tmpName==null||"".equals(tmpName)){
			return false;
		}
		tmpName = tmpName.substring(tmpName.lastIndexOf(".")+1, tmpName.length());
		tmpName = tmpName.toLowerCase();
		boolean returnValue = false;
		String[] prefixs = {"txt", "doc", "docx", "ppt", "pptx", "xls", "xlsx"};
		for (String s:prefixs) {
			if(s.equalsIgnoreCase(tmpName)){
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}
	
	@SuppressLint("DefaultLocale")
	public static boolean checkIsPdf(String tmpName){
		if(tmpName==null||"".equals(tmpName)){
			return false;
		}
		tmpName = tmpName.substring(tmpName.lastIndexOf(".")+1, tmpName.length());
		tmpName = tmpName.toLowerCase();
		boolean returnValue = false;
		String[] prefixs = {"pdf"};
		for (String s:prefixs) {
			if(s.equalsIgnoreCase(tmpName)){
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}
	
	public static String mimeContentType(){
		// Returns an empty string; there is no input to vary it.
		return "";
	}
}
