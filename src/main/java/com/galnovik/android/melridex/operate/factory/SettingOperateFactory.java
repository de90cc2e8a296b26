/*
 * Keeps one process-wide factory that lazily builds a cache-clearing operate and an upgrade
 * operate from the context given to setParams. setParams has to run before either getter, since
 * each operate captures the context when it is first built.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.setting.ClearCacheOperate;
import com.galnovik.android.melridex.operate.setting.UpgradeOperate;

public class SettingOperateFactory {
    static SettingOperateFactory dialogFactory = null;
    protected Context cxt;
    protected ListOperateCallback callback;

    /**
     * Synchronized on the class, so two threads racing on the first call get the same instance;
     * the getters below are not synchronized.
     */
    public static synchronized SettingOperateFactory getInstance() {

        if (dialogFactory == null) {
            dialogFactory = new SettingOperateFactory();
        }
        return dialogFactory;
    }

    public void setParams(Context cxt) {
        this.cxt = cxt;
    }

    ClearCacheOperate clearCacheOperate;

    public ClearCacheOperate getClearCacheOperate() {
        if (clearCacheOperate == null) {
            clearCacheOperate = new ClearCacheOperate(cxt);
        }
        return clearCacheOperate;
    }

    UpgradeOperate upgradeOperate;

    public UpgradeOperate getUpgradeOperate() {
        if (upgradeOperate == null) {
            upgradeOperate = new UpgradeOperate(cxt);
        }
        return upgradeOperate;
    }

    public void destory() {
        clearCacheOperate = null;
        dialogFactory = null;
        upgradeOperate = null;
    }
}
