package com.galnovik.android.melridex.bean;

/**
 * 打开某类文件所需的程序：名称、图标和包名。
 */
public class OpenSoft {

	private String name;
	private int image;
	private String packageName;

	public OpenSoft(String name, int image, String packageName) {
		this.name = name;
		this.image = image;
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public int getImage() {
		return image;
	}

	public String getPackageName() {
		return packageName;
	}
}
