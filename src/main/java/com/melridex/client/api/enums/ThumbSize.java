package com.melridex.client.api.enums;

/**
 * 缩略图尺寸，接口参数 size 的值为 "宽x高"。
 */
public enum ThumbSize {
	ICON_64x64("64x64"),
	ICON_128x128("128x128");

	private final String size;

	ThumbSize(String size) {
		this.size = size;
	}

	public String toAPISize() {
		return size;
	}
}
