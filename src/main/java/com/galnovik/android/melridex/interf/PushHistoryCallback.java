package com.galnovik.android.melridex.interf;

import android.widget.Adapter;

import com.common.app.MyApplication;

/**
 * Same list operations as ListOperateCallback, without activityType, getBottomTools or refresh.
 */
public interface PushHistoryCallback<T> extends BaseOperate {


    /**
     * 添加数据
     * 
     * @param file
     */
    void add(T file);


    /**
     * 删除
     * 
     * @param file
     */
    void remove(T file);


    /**
     * 增加数据
     * 
     * @param data
     * @param position
     */
    void insert(T data, Integer position);


    /**
     * 通知更新数据
     */
    void notifyView();


    /**
     * 返回适配器
     */
    Adapter getAdapter();


    /**
     * 关闭已经打开的项目
     */
    void closeOpenedItems();

    @Override
    MyApplication getmApplication();


}
