package com.galnovik.android.melridex.interf.share;

import android.app.Activity;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.bean.Users;
import com.galnovik.android.melridex.interf.BaseOperate;

/**
 * 共享用户列表界面的回调
 */
public interface ShareUserOperateCallback extends BaseOperate {

	void add(Users user);

	void remove(Users user);

	void insert(Users user, Integer position);

	void clear();

	void notifyView();

	void setNotifyOnChange(boolean notifyOnChange);

	int getCount();

	void showProgress();

	void hideProgress();

	Activity getActivity();

	@Override
	MyApplication getmApplication();

	@Override
	void refresh();
}
