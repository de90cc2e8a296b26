package com.galnovik.android.melridex.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 本地相册(媒体库的一个 bucket): 名称、文件数、目录路径、最多4张封面缩略图,
 * tag 为该相册各文件的 "媒体id::文件路径"。
 */
public class ThumbnailFolder {

	public String displayName;

	public String picturecount;

	public String path;

	public Bitmap[] icon;

	public List<String> tag;

}
