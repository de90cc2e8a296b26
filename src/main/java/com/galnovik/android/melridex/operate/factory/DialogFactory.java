/*
 * Acts as a process-wide, lazily filled cache of the operates behind file-list actions, dialogs
 * and list handling, each built on first request from the context and ListOperateCallback stored
 * by setParams. Every operate captures those two values in its constructor, so setParams must run
 * before the first getter, and calling it again affects only operates built afterwards.
 * onActivityResult routes activity results to the upload or move operate by request code. destory
 * empties the cache and drops the static instance, so a later getInstance starts over.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;
import android.content.Intent;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.BottomStateOperate;
import com.galnovik.android.melridex.operate.CreateFolderOperate;
import com.galnovik.android.melridex.operate.DeleteOperate;
import com.galnovik.android.melridex.operate.DownloadFileOperate;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.MoreDialogOperate;
import com.galnovik.android.melridex.operate.MoveFileOperate;
import com.galnovik.android.melridex.operate.RenameOperate;
import com.galnovik.android.melridex.operate.UploadFileOperate;
import com.galnovik.android.melridex.operate.list.FilterOperate;
import com.galnovik.android.melridex.operate.list.ListAppdataOperate;
import com.galnovik.android.melridex.operate.list.ListFileOperate;
import com.galnovik.android.melridex.operate.list.ListPhotoOperate;
import com.galnovik.android.melridex.operate.list.LoadDataOperate;
import com.galnovik.android.melridex.operate.list.SearchOperate;
import com.galnovik.android.melridex.operate.list.SortListOperate;
import com.galnovik.android.melridex.operate.listopen.OpenSoftDownOperate;
import com.galnovik.android.melridex.operate.listopen.WpsOpenOfficeOperate;

public class DialogFactory {
    /**
     * Static singleton reference, null before the first getInstance and again after destory.
     */
    static DialogFactory dialogFactory = null;
    protected Context cxt;
    protected ListOperateCallback callback;
    //用于管理是否是特殊的状态，导致点击某些操作时需要特殊处理
    protected boolean isSpecial = false;

    /**
     * Creates the instance on first call without synchronization; after destory this yields a new,
     * empty factory whose cxt and callback stay null until setParams runs again.
     */
    public static DialogFactory getInstance() {

        if (dialogFactory == null) {
            dialogFactory = new DialogFactory();
        }
        return dialogFactory;
    }

    /**
     * Stores the values later passed to each operate constructor; operates already cached keep the
     * context and callback they were built with.
     */
    public void setParams(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    /**
     * Request codes 2000 through 2004 all go to the upload operate and 2014 goes to the move
     * operate, with the original requestCode passed on so the operate can tell them apart; any
     * other code is ignored. Because the getters create on demand, a result that arrives when
     * nothing is cached builds a fresh operate from this factory's current cxt and callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2000:
                getUploadFileOperate().onActivityResult(requestCode, resultCode, data);
                break;
            case 2001:
                getUploadFileOperate().onActivityResult(requestCode, resultCode, data);
                break;
            case 2002:
                getUploadFileOperate().onActivityResult(requestCode, resultCode, data);
                break;
            case 2003:
                getUploadFileOperate().onActivityResult(requestCode, resultCode, data);
                break;
            case 2004:
                getUploadFileOperate().onActivityResult(requestCode, resultCode, data);
                break;
            case 2014:
                getMoveFileOperate().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Cached more-menu operate, null until getMoreDialogOperate first runs and again after
     * destory.
     */
    MoreDialogOperate moreDialogOperate;

    /**
     * The share popup is set up once, right after construction; later calls return the same
     * operate without running initSharePopup again.
     */
    public LinkOperate getLinkOperate() {
        if (linkOperate == null) {
            linkOperate = new LinkOperate(cxt, callback);
            linkOperate.initSharePopup();
        }
        return linkOperate;
    }

    LinkOperate linkOperate;

    /**
     * Same pattern as getLinkOperate: initListMorePopup runs only when the operate is first built.
     */
    public MoreDialogOperate getMoreDialogOperate() {
        if (moreDialogOperate == null) {
            moreDialogOperate = new MoreDialogOperate(cxt, callback);
            moreDialogOperate.initListMorePopup();
        }
        return moreDialogOperate;
    }

    BottomStateOperate bottomStateOperate;

    public BottomStateOperate getBottomStateOperate() {
        if (bottomStateOperate == null) {
            bottomStateOperate = new BottomStateOperate(cxt, callback);
        }
        return bottomStateOperate;
    }

    CreateFolderOperate cFolderOperate;

    public CreateFolderOperate getCreateFolderOperate() {
        if (cFolderOperate == null) {
            cFolderOperate = new CreateFolderOperate(cxt, callback);
        }
        return cFolderOperate;
    }

    RenameOperate renameOperate;

    public RenameOperate getRenameOperate() {
        if (renameOperate == null) {
            renameOperate = new RenameOperate(cxt, callback);
        }
        return renameOperate;
    }

    /**
     * Shared by getUploadFileOperate and onActivityResult, so a result reaches the same cached
     * upload operate that earlier callers obtained, unless destory ran in between.
     */
    UploadFileOperate uploadFileOperate;

    public UploadFileOperate getUploadFileOperate() {
        if (uploadFileOperate == null) {
            uploadFileOperate = new UploadFileOperate(cxt, callback);
        }
        return uploadFileOperate;
    }

    DeleteOperate deleteOperate;

    public DeleteOperate getDeleteOperate() {
        if (deleteOperate == null) {
            deleteOperate = new DeleteOperate(cxt, callback);
        }
        return deleteOperate;
    }

    DownloadFileOperate downloadFileOperate;

    public DownloadFileOperate getDownloadFileOperate() {
        if (downloadFileOperate == null) {
            downloadFileOperate = new DownloadFileOperate(cxt, callback);
        }
        return downloadFileOperate;
    }

    /**
     * onActivityResult also reuses this field for request code 2014.
     */
    MoveFileOperate moveFileOperate;

    public MoveFileOperate getMoveFileOperate() {
        if (moveFileOperate == null) {
            moveFileOperate = new MoveFileOperate(cxt, callback);
        }
        return moveFileOperate;
    }

    ListFileOperate listfileOperate;

    public ListFileOperate getListFileOperate() {
        if (listfileOperate == null) {
            listfileOperate = new ListFileOperate(cxt, callback);
        }
        return listfileOperate;
    }

    LoadDataOperate loadDataOperate;

    /**
     * Built from the context alone, so the callback stored by setParams does not reach this
     * operate.
     */
    public LoadDataOperate getLoadDataOperate() {
        if (loadDataOperate == null) {
            loadDataOperate = new LoadDataOperate(cxt);
        }
        return loadDataOperate;
    }

    FilterOperate filterOperate;

    public FilterOperate getFilterOperate() {
        if (filterOperate == null) {
            filterOperate = new FilterOperate(cxt, callback);
        }
        return filterOperate;
    }

    SortListOperate sortListOperate;

    public SortListOperate getSortListOperate() {
        if (sortListOperate == null) {
            sortListOperate = new SortListOperate(cxt, callback);
        }
        return sortListOperate;
    }

    ListAppdataOperate listAppdataOperate;

    public ListAppdataOperate getListAppdataOperate() {
        if (listAppdataOperate == null) {
            listAppdataOperate = new ListAppdataOperate(cxt, callback);
        }
        return listAppdataOperate;
    }

    SearchOperate searchOperate;

    public SearchOperate getSearchOperate() {
        if (searchOperate == null) {
            searchOperate = new SearchOperate(cxt, callback);
        }
        return searchOperate;
    }

    WpsOpenOfficeOperate wpsOpenOfficeOperate;

    /**
     * This operate and the OpenSoftDownOperate below take only the context.
     */
    public WpsOpenOfficeOperate getWpsOpenOfficeOperate() {
        if (wpsOpenOfficeOperate == null) {
            wpsOpenOfficeOperate = new WpsOpenOfficeOperate(cxt);
        }
        return wpsOpenOfficeOperate;
    }

    OpenSoftDownOperate openSoftDownOperate;

    public OpenSoftDownOperate getOpenSoftDownOperate() {
        if (openSoftDownOperate == null) {
            openSoftDownOperate = new OpenSoftDownOperate(cxt);
        }
        return openSoftDownOperate;
    }

    ListPhotoOperate listPhotoOperate;

    public ListPhotoOperate getListPhotoOperate() {
        if (listPhotoOperate == null) {
            listPhotoOperate = new ListPhotoOperate(cxt, callback);
        }
        return listPhotoOperate;
    }


    /**
     * Clears the cached operates and the static instance, so getInstance will build a new factory;
     * operates that callers still hold are not affected.
     */
    public void destory() {
        linkOperate = null;
        deleteOperate = null;
        downloadFileOperate = null;
        moreDialogOperate = null;
        bottomStateOperate = null;
        cFolderOperate = null;
        renameOperate = null;
        uploadFileOperate = null;
        deleteOperate = null;
        moveFileOperate = null;
        listfileOperate = null;
        loadDataOperate = null;
        filterOperate = null;
        sortListOperate = null;
        searchOperate = null;
        wpsOpenOfficeOperate = null;
        listPhotoOperate = null;
        dialogFactory = null;
    }
}
