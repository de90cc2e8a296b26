package com.galnovik.android.melridex.http.base;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import com.galnovik.android.melridex.common.MelridexContext;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 请求调度：request 把 AbstractOperation 放到线程池中执行，并管理后台服务的启动和停止
 */
public class HttpOperationApplication {

	/** 当前显示的 activity */
	protected Activity curActivity;

	private Class<?> operationServiceClass;
	private WeakReference<Service> operationService = new WeakReference<Service>(null);

	private int corePoolSize = 4;
	private int maxPoolSize = 8;
	private ExecutorService executor;

	public void setOperationService(Class<?> serviceClass) {
		this.operationServiceClass = serviceClass;
	}

	/** 已经启动的后台服务，未启动时 get() 为 null */
	public WeakReference<Service> getOperationService() {
		return operationService;
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	/** 在线程池中执行请求 */
	public synchronized void request(AbstractOperation operation) {
		if (executor == null || executor.isShutdown()) {
			ThreadPoolExecutor pool = new ThreadPoolExecutor(Math.max(corePoolSize, maxPoolSize),
					Math.max(corePoolSize, maxPoolSize), 60L,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			pool.allowCoreThreadTimeOut(true);
			executor = pool;
		}
		operation.setService(operationService.get());
		executor.execute(operation);
	}

	/** 启动后台服务 */
	public void startSeviceFirst() {
		if (operationServiceClass != null && MelridexContext.cxt != null) {
			MelridexContext.cxt.startService(new Intent(MelridexContext.cxt, operationServiceClass));
		}
	}

	/** 服务绑定成功后记下服务 */
	public void onServiceStarted(MyService service) {
		operationService = new WeakReference<Service>(service);
	}

	/** 停止后台服务和正在执行的请求 */
	public synchronized void stopServiceNow() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		if (operationServiceClass != null && MelridexContext.cxt != null) {
			MelridexContext.cxt.stopService(new Intent(MelridexContext.cxt, operationServiceClass));
		}
		operationService = new WeakReference<Service>(null);
	}

	/** 状态栏显示服务正常的图标 */
	public void showSuccessIcon() {
		MyService service = (MyService) operationService.get();
		if (service != null) {
			service.showStateIcon(true);
		}
	}

	/** 状态栏显示服务异常（需要重新登录）的图标 */
	public void showFalseIcon() {
		MyService service = (MyService) operationService.get();
		if (service != null) {
			service.showStateIcon(false);
		}
	}
}
