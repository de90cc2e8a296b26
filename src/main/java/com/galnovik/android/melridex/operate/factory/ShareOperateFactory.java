package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.CreateFolderOperate;
import com.galnovik.android.melridex.operate.share.ShareCancelOperate;
import com.galnovik.android.melridex.operate.share.ShareCreateOperate;
import com.galnovik.android.melridex.operate.share.ShareDisbandOperate;
import com.galnovik.android.melridex.operate.share.ShareListOperate;
import com.galnovik.android.melridex.operate.share.ShareSelectOperate;
import com.galnovik.android.melridex.operate.share.ShareUserListOperate;

/**
 * 共享相关界面的操作，首次取用时建立，destory 前一直复用。
 */
public class ShareOperateFactory {
    static ShareOperateFactory shareOperateFactory = null;
    protected Context cxt;
    protected ListOperateCallback callback;

    public static ShareOperateFactory getInstance() {
        if (shareOperateFactory == null) {
            shareOperateFactory = new ShareOperateFactory();
        }
        return shareOperateFactory;
    }

    /**
     * 只设置上下文，callback 保持原值
     */
    public void setParams(Context cxt) {
        this.cxt = cxt;
    }

    public void setParams(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    ShareListOperate shareListOperate;

    public ShareListOperate getShareListOperate() {
        if (shareListOperate == null) {
            shareListOperate = new ShareListOperate(cxt);
        }
        return shareListOperate;
    }

    ShareSelectOperate shareSelectOperate;

    public ShareSelectOperate getShareSelectOperate() {
        if (shareSelectOperate == null) {
            shareSelectOperate = new ShareSelectOperate(cxt, callback);
        }
        return shareSelectOperate;
    }

    CreateFolderOperate createFolderOperate;

    public CreateFolderOperate getCreateFolderOperate() {
        if (createFolderOperate == null) {
            createFolderOperate = new CreateFolderOperate(cxt, callback);
        }
        return createFolderOperate;
    }

    ShareCreateOperate shareCreateOperate;

    public ShareCreateOperate getShareCreateOperate() {
        if (shareCreateOperate == null) {
            shareCreateOperate = new ShareCreateOperate(cxt);
        }
        return shareCreateOperate;
    }

    ShareCancelOperate shareCancelOperate;

    public ShareCancelOperate getShareCancelOperate() {
        if (shareCancelOperate == null) {
            shareCancelOperate = new ShareCancelOperate(cxt);
        }
        return shareCancelOperate;
    }

    ShareUserListOperate shareUserListOperate;

    public ShareUserListOperate getShareUserListOperate() {
        if (shareUserListOperate == null) {
            shareUserListOperate = new ShareUserListOperate(cxt);
        }
        return shareUserListOperate;
    }

    ShareDisbandOperate shareDisbandOperate;

    public ShareDisbandOperate getShareDisbandOperate() {
        if (shareDisbandOperate == null) {
            shareDisbandOperate = new ShareDisbandOperate(cxt);
        }
        return shareDisbandOperate;
    }

    /**
     * 丢弃已建立的操作和共享实例
     */
    public void destory() {
        shareListOperate = null;
        shareSelectOperate = null;
        createFolderOperate = null;
        shareCreateOperate = null;
        shareCancelOperate = null;
        shareUserListOperate = null;
        shareDisbandOperate = null;
        shareOperateFactory = null;
    }
}
