package com.galnovik.android.melridex.interf;

/**
 * 操作完成后关闭界面的回调
 */
public interface FinishCallback {

	void doFinish();
}
