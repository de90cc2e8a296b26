package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.DeleteOperate;
import com.galnovik.android.melridex.operate.DownloadFileOperate;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.detail.ContinueDownloadOperate;
import com.galnovik.android.melridex.operate.detail.LocalOpenOperate;
import com.galnovik.android.melridex.operate.detail.SetWallpaperOperate;
import com.galnovik.android.melridex.operate.detail.ViewArtworkOperate;

/**
 * 文件详情界面的操作，首次取用时建立，destory 前一直复用。下载操作由查看原图、设壁纸和
 * 继续下载共用，各自在开始前设置自己的 action。
 */
public class DetailOperateFactory {
    static DetailOperateFactory detailOperateFactory = null;
    protected Context cxt;
    protected ListOperateCallback callback;

    public static DetailOperateFactory getInstance() {
        if (detailOperateFactory == null) {
            detailOperateFactory = new DetailOperateFactory();
        }
        return detailOperateFactory;
    }

    /**
     * 须在取用操作前调用，已建立的操作不随之改变。
     */
    public void setParams(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    DownloadFileOperate downloadFileOperate;

    public DownloadFileOperate getDownloadFileOperate() {
        if (downloadFileOperate == null) {
            downloadFileOperate = new DownloadFileOperate(cxt, callback);
        }
        return downloadFileOperate;
    }

    LocalOpenOperate localOpenOperate;

    public LocalOpenOperate getLocalOpenOperate() {
        if (localOpenOperate == null) {
            localOpenOperate = new LocalOpenOperate(cxt, callback);
        }
        return localOpenOperate;
    }

    LinkOperate linkOperate;

    public LinkOperate getLinkOperate() {
        if (linkOperate == null) {
            linkOperate = new LinkOperate(cxt, callback);
            linkOperate.initSharePopup();
        }
        return linkOperate;
    }

    DeleteOperate deleteOperate;

    public DeleteOperate getDeleteOperate() {
        if (deleteOperate == null) {
            deleteOperate = new DeleteOperate(cxt, callback);
        }
        return deleteOperate;
    }

    ViewArtworkOperate viewArtworkOperate;

    public ViewArtworkOperate getViewArtworkOperate() {
        if (viewArtworkOperate == null) {
            viewArtworkOperate = new ViewArtworkOperate(cxt, callback);
        }
        return viewArtworkOperate;
    }

    SetWallpaperOperate setWallpaperOperate;

    public SetWallpaperOperate getSetWallpaperOperate() {
        if (setWallpaperOperate == null) {
            setWallpaperOperate = new SetWallpaperOperate(cxt, callback);
        }
        return setWallpaperOperate;
    }

    ContinueDownloadOperate continueDownloadOperate;

    public ContinueDownloadOperate getContinueDownloadOperate() {
        if (continueDownloadOperate == null) {
            continueDownloadOperate = new ContinueDownloadOperate(cxt, callback);
        }
        return continueDownloadOperate;
    }

    /**
     * 丢弃已建立的操作和共享实例
     */
    public void destory() {
        downloadFileOperate = null;
        localOpenOperate = null;
        linkOperate = null;
        deleteOperate = null;
        viewArtworkOperate = null;
        setWallpaperOperate = null;
        continueDownloadOperate = null;
        detailOperateFactory = null;
    }
}
