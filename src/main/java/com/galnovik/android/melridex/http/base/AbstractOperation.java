package com.galnovik.android.melridex.http.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galnovik.android.melridex.common.MelridexContext;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.IOException;

/**
 * 一个后台请求：HttpOperationApplication.request 把它放到线程池中执行，
 * 结果通过 send*Msg 在主线程交给 OperationListener
 */
public abstract class AbstractOperation implements Runnable {

	/** 请求编号，回调时原样带回 */
	protected int id;
	/** 请求参数，回调时原样带回 */
	protected Bundle extras;
	protected OperationListener listener;
	/** 取字符串资源等用的上下文（服务启动后为 MyService） */
	protected Context mService;

	public AbstractOperation(int id, OperationListener listener) {
		this(id, null, listener);
	}

	public AbstractOperation(int id, Bundle extras, OperationListener listener) {
		this.id = id;
		this.extras = extras;
		this.listener = listener;
		this.mService = MelridexContext.cxt;
	}

	@Override
	public void run() {
		handleOperation();
	}

	/** 在线程池的线程中执行的请求内容 */
	protected abstract void handleOperation();

	public void setId(int id) {
		this.id = id;
	}

	public Bundle getExtras() {
		return extras;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public void setOperationListener(OperationListener listener) {
		this.listener = listener;
	}

	public void setService(Context service) {
		if (service != null) {
			this.mService = service;
		}
	}

	/** 请求成功 */
	protected void sendSuccessMsg(final String msg, final Object result) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(id, extras, msg, result);
			}
		});
	}

	/** 请求完成但结果不正确，code 为返回码 */
	protected void sendNotOlayMsg(final int code, final String msg) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onNotOkay(id, extras, code, msg);
			}
		});
	}

	protected void sendExceptionMsg(Exception e) {
		sendExceptionMsg(e, e.getMessage());
	}

	/** 出现异常，按异常的类型交给对应的 onError */
	protected void sendExceptionMsg(final Exception e, final String msg) {
		post(new Runnable() {
			@Override
			public void run() {
				if (e instanceof MelridexServerException) {
					listener.onError(id, extras, msg, (MelridexServerException) e);
				} else if (e instanceof MelridexIOException) {
					listener.onError(id, extras, msg, (MelridexIOException) e);
				} else if (e instanceof InterruptedException) {
					listener.onError(id, extras, msg, (InterruptedException) e);
				} else if (e instanceof IOException) {
					listener.onError(id, extras, msg, (IOException) e);
				} else {
					listener.onError(id, extras, msg, e);
				}
			}
		});
	}

	private void post(Runnable r) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
