package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.CreateFolderOperate;
import com.galnovik.android.melridex.operate.move.MoveListOperate;

/**
 * 移动目标选择界面的操作，首次取用时建立，destory 前一直复用。
 */
public class MoveOperateFactory {
    static MoveOperateFactory moveOperateFactory = null;
    protected Context cxt;
    protected ListOperateCallback callback;

    public static MoveOperateFactory getInstance() {
        if (moveOperateFactory == null) {
            moveOperateFactory = new MoveOperateFactory();
        }
        return moveOperateFactory;
    }

    /**
     * 须在取用操作前调用，已建立的操作不随之改变。
     */
    public void setParams(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    MoveListOperate moveListOperate;

    public MoveListOperate getMoveListOperate() {
        if (moveListOperate == null) {
            moveListOperate = new MoveListOperate(cxt, callback);
        }
        return moveListOperate;
    }

    CreateFolderOperate createFolderOperate;

    public CreateFolderOperate getCreateFolderOperate() {
        if (createFolderOperate == null) {
            createFolderOperate = new CreateFolderOperate(cxt, callback);
        }
        return createFolderOperate;
    }

    /**
     * 丢弃已建立的操作和共享实例
     */
    public void destory() {
        moveListOperate = null;
        createFolderOperate = null;
        moveOperateFactory = null;
    }
}
