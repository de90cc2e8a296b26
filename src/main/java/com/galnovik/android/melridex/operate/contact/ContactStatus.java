/*
 * Holds contact sync state in one shared instance: whether a sync is running, its percentage as
 * text, a local contact count and a Handler, all reachable through public fields or accessors.
 */
package com.galnovik.android.melridex.operate.contact;

import android.os.Handler;

/**
 * 联系人同步状态
 */
public class ContactStatus {
    
    private Handler mHandler;
    
    public boolean isSyncContactIng = false;
    
    public String syncPercent = "0";

    /**
     * Starts at -1, so a count that was never stored can be told apart from 0.
     */
    public int localCount = -1;
    
    static ContactStatus _instance = new ContactStatus();

    public static ContactStatus getInstance() {
        // The instance is created eagerly, so a new one is built only if the static field has been
        // set to null.
        if (_instance == null) {
            _instance = new ContactStatus();
        }
        return _instance;
    }

    public boolean isSyncContactIng() {
        return isSyncContactIng;
    }

    public void setSyncContactIng(boolean isSyncContactIng) {
        this.isSyncContactIng = isSyncContactIng;
    }

    public String getSyncPercent() {
        return syncPercent;
    }

    public void setSyncPercent(String syncPercent) {
        this.syncPercent = syncPercent;
    }

    public int getLocalCount() {
        return localCount;
    }

    public void setLocalCount(int localCount) {
        this.localCount = localCount;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }
}
