/*
 * Reads and writes the isBack field of a reflectively held object through ClazzLoaderUtils, using
 * the class stored with it; with no object, writes are skipped and reads give false.
 */
package com.common.app.spport.intelligenceportal;

import com.galnovik.android.melridex.util.ClazzLoaderUtils;

/**
 * 智能传送门
 *
 */
public class IntelligencePortal {
	
	private  static  IntelligencePortal instance = new IntelligencePortal();
	private Object obj = null;
	private Class clazz = null;
	
	public Object getObj() {
		return obj;
	}
	
	/**
	 * 设置是否开启退出键
	 * 
	 * @param isBack 设置返回标志
	 */
	public void setIsBack(Boolean isBack){
		if(obj!=null ){
			ClazzLoaderUtils.setFieldValue(clazz, obj, "isBack", isBack);
		}
	}
	/**
	 * @return the isBack
	 */
	public Boolean isBack() {
		if(obj == null){
			return false;
		}
		Object vlaue = ClazzLoaderUtils.getFieldValue(clazz, obj, "isBack");
		// A null field value also reads as false.
		if(vlaue == null){
			return false;
		}
		return (Boolean) vlaue;
	}
	
	
}
