/*
 * Defines a callback for list screens: adding, removing and inserting items at a position,
 * refreshing the view, and exposing the screen's adapter, screen type and bottom toolbar. It also
 * restates getmApplication and refresh from BaseOperate.
 */
package com.galnovik.android.melridex.interf;

import android.view.View;
import android.widget.Adapter;

import com.common.app.MyApplication;

public interface ListOperateCallback<T> extends BaseOperate {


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
     * 返回所属的activity
     */
    int activityType();


    /**
     * 返回适配器
     */
    Adapter getAdapter();


    /**
     * 关闭已经打开的项目
     */
    void closeOpenedItems();

    /**
     * Returns the bottom toolbar view that belongs to the list screen.
     */
    View getBottomTools();

    @Override
    MyApplication getmApplication();

    @Override
    void refresh();


}
