/*
 * Forwards list operations (insert, add, remove, refresh, adapter and bottom-bar access) to the
 * ListOperateCallback held in callback. It implements that same interface, so it can be passed
 * wherever a callback is expected. It also exposes the inherited context cast to an Activity or to
 * an OperationListener.
 */
package com.galnovik.android.melridex.operate;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Adapter;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.parent.AbstractOperate;

/**
 * 
 * @description 操作的抽像类
 */
public abstract class AbstractListOperate<T> extends AbstractOperate implements
		ListOperateCallback<T> {
	/**
	 * Every delegating method dereferences this field, so setCallback must run before any of them
	 * or they throw NullPointerException.
	 */
	protected ListOperateCallback<T> callback;

	public ListOperateCallback<T> getCallback() {
		return callback;
	}

	public void setCallback(ListOperateCallback<T> callback) {
		this.callback = callback;
	}

	@Override
	public MyApplication getmApplication() {
		return this.callback.getmApplication();
	}

	@Override
	public Handler getmHandler() {
		return this.callback.getmHandler();
	}

	@Override
	public void insert(T item, Integer checkedPosition) {
		this.callback.insert(item, checkedPosition);
	}

	@Override
	public void add(T item) {
		this.callback.add(item);
	}

	@Override
	public void remove(T item) {
		this.callback.remove(item);
	}

	@Override
	public void notifyView() {
		this.callback.notifyView();
	}

	@Override
	public void closeOpenedItems() {
		this.callback.closeOpenedItems();
	}

	@Override
	public Adapter getAdapter() {
		return this.callback.getAdapter();
	}

	@Override
	public void refresh() {
		this.callback.refresh();
	}

	@Override
	public View getBottomTools() {
		return this.callback.getBottomTools();
	}

	@Override
	public int activityType() {
		return this.callback.activityType();
	}

	/**
	 * The cast throws ClassCastException when cxt is not an Activity; getOperationListener has the
	 * same rule for OperationListener.
	 */
	public Activity getActivity() {
		return (Activity) cxt;
	}

	public OperationListener getOperationListener() {
		return (OperationListener) cxt;
	}
}
