package com.galnovik.android.melridex.util;

/**
 * 功能:路径处理
 */
public class PathUtils {

	/**
	 * 规范路径: 反斜杠换成 "/", 合并重复的 "/"。null 原样返回。
	 */
	public static String replacePath(String path) {
		if (path == null) {
			return null;
		}
		return path.replace('\\', '/').replaceAll("/{2,}", "/");
	}

	/**
	 * 上级路径(根目录为 "/", 其余不以 "/" 结尾): "/a/b" 为 "/a", "/a" 为 "/"; 没有 "/" 时为 ""。
	 */
	public static String getParentPath(String path) {
		if (path == null) {
			return "";
		}
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		int index = path.lastIndexOf('/');
		if (index < 0) {
			return "";
		}
		if (index == 0) {
			return "/";
		}
		return path.substring(0, index);
	}

	/**
	 * 扩展名(不含点), 没有时为 ""。
	 */
	public static String getExtensionName(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		if (dot > -1 && dot < filename.length() - 1) {
			return filename.substring(dot + 1);
		}
		return "";
	}
}
