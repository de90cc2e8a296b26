package com.galnovik.android.melridex.interf;

import com.melridex.client.beans.LContactCount;

/**
 * 回调接口
 */
public interface ItemOperateCallback extends BaseOperate {


	/**
	 * 更新同步状态
	 * @param success
	 */
	void changeSycnStatus(boolean success);


	/**
	 * 更新远程信息
	 * @param value
	 */
	void updateRemote(LContactCount value);


	/**
	 * 更新本地联系人
	 * 
	 * @param value
	 */
	void updateLocation(Integer[] value);


	/**
	 * 设置通讯录界面默认提示语
	 * 
	 * @param b
	 */
	void loadDefaultTip(boolean b);


}
