/*
 * Stores a string set in SharedPreferences as a single string joined by "|" and reads it back by
 * splitting on that character. The values written must not contain "|", or they come back split.
 */
package com.galnovik.android.melridex.components;

import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public class SharedPreferencesHandler {
	static final String regular = "|";
	/**
	 * Escaped form of the separator for String.split, which takes a regular expression; a bare "|"
	 * there would match the empty string.
	 */
	static final String regularEx = "\\|";

	public static Set<String> getStringSet(
			SharedPreferences userSettings, String key,
			Set<String> defValues) {
		String rm_file = userSettings.getString(key, "");
		
		// An empty or absent stored string returns defValues unchanged, possibly null. Otherwise
		// the parts are added into defValues itself when it is given, so the caller's set is
		// modified, and empty parts are skipped.
		if(!rm_file.isEmpty()) {
			String []arr = rm_file.split(regularEx);
			if(defValues == null) {
				defValues = new LinkedHashSet<String>();
			}
			
			for(String hashPath : arr) {
				if(!hashPath.isEmpty()) {
					defValues.add(hashPath);
				}			
			}
			return defValues;
		}
		
		return defValues;
		
	}

	public static SharedPreferences.Editor putStringSet(
			SharedPreferences.Editor editor, String key, Set<String> values) {
		String regularExp = new String();
		// A null values set writes nothing. In every case the editor is returned without commit or
		// apply, which is left to the caller.
		if (values != null) {
			for (String hash : values) {
				if (regularExp.length() > 0) {
					regularExp += regular;
				}
				regularExp += hash;
			}
			editor.putString(key, regularExp);	

			return editor;
		}
		return editor;
	}

}
