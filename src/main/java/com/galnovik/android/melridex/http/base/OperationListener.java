package com.galnovik.android.melridex.http.base;

import android.os.Bundle;

import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.IOException;

/**
 * 请求结果的回调接口，AbstractOperation 在主线程中调用
 */
public interface OperationListener {

	/** 请求成功 */
	void onResult(int id, Bundle extras, String result, Object obj);

	/** 请求完成但结果不正确 */
	void onNotOkay(int id, Bundle extras, int responseCode, String message);

	void onError(int id, Bundle extras, String result, Exception e);

	void onError(int id, Bundle extras, String result, IOException e);

	void onError(int id, Bundle extras, String result, InterruptedException e);

	void onError(int id, Bundle extras, String result, MelridexServerException e);

	void onError(int id, Bundle extras, String result, MelridexIOException e);
}
