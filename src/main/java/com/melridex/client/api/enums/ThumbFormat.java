package com.melridex.client.api.enums;

/**
 * 缩略图格式，接口参数 format 的值为枚举名(JPEG / PNG)。
 */
public enum ThumbFormat {
	JPEG, PNG
}
