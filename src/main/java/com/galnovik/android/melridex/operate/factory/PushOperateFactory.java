/*
 * Holds one process-wide factory that lazily builds a single-message pull operate and a
 * message-list pull operate. The two setParams overloads share cxt but fill separate callbacks.
 * Run the item overload before getPullMessageOperate and the list overload before
 * getPullMessageListOperate, since each operate captures its callback when it is first built.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.push.PullMessageListOperate;
import com.galnovik.android.melridex.operate.push.PullMessageOperate;
import com.melridex.client.beans.push.Message;

public class PushOperateFactory {
    private static PushOperateFactory instance;
    private Context cxt;
    private ItemOperateCallback callback;
    private ListOperateCallback<Message> callbackList;

    public static PushOperateFactory getInstance() {
        if (instance == null) {
            instance = new PushOperateFactory();
        }
        return instance;
    }

    public void setParams(Context cxt, ItemOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    /**
     * Overwrites the shared cxt, so whichever overload ran last decides the context of any operate
     * built afterwards.
     */
    public void setParams(Context cxt, ListOperateCallback<Message> callback) {
        this.cxt = cxt;
        this.callbackList = callback;
    }


    private PullMessageOperate pullMessageOperate;
    private PullMessageListOperate pullMessageListOperate;

    public PullMessageOperate getPullMessageOperate() {
        if (pullMessageOperate == null) {
            pullMessageOperate = new PullMessageOperate(cxt, callback);
        }
        return pullMessageOperate;
    }

    public PullMessageListOperate getPullMessageListOperate() {
        if (pullMessageListOperate == null) {
            pullMessageListOperate = new PullMessageListOperate(cxt, callbackList);
        }
        return pullMessageListOperate;
    }

    /**
     * Drops only the cached operates; the instance, its context and both callbacks remain, so the
     * next getter rebuilds from those stored values.
     */
    public void destory() {
        pullMessageListOperate = null;
        pullMessageOperate = null;
    }
}
