/*
 * Keeps one process-wide factory that lazily builds and caches the operates used from search
 * screens: entry and full search, data loading, and the delete, download, move, link and rename
 * actions on results. setParams stores only the context. The context-only operates need nothing
 * more, while the action operates are also given the protected callback field, which setParams
 * leaves untouched. onActivityResult forwards results to the move operate, and destory drops the
 * cache and the static instance.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;
import android.content.Intent;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.DeleteOperate;
import com.galnovik.android.melridex.operate.DownloadFileOperate;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.MoveFileOperate;
import com.galnovik.android.melridex.operate.RenameOperate;
import com.galnovik.android.melridex.operate.list.LoadDataOperate;
import com.galnovik.android.melridex.operate.search.FullSearchOperate;
import com.galnovik.android.melridex.operate.search.SearchEntryOperate;

public class SearchOperateFactory {
    static SearchOperateFactory dialogFactory = null;
    protected Context cxt;
    protected ListOperateCallback callback;

    /**
     * Lazy creation without synchronization; after destory the next call yields a new factory with
     * no context until setParams runs.
     */
    public static SearchOperateFactory getInstance() {

        if (dialogFactory == null) {
            dialogFactory = new SearchOperateFactory();
        }
        return dialogFactory;
    }

    /**
     * Call this before the first getter: each operate captures cxt in its constructor, so a later
     * call affects only operates not yet built.
     */
    public void setParams(Context cxt) {
        this.cxt = cxt;
    }

    SearchEntryOperate searchEntryOperate;

    public SearchEntryOperate getSearchEntryOperate() {
        if (searchEntryOperate == null) {
            searchEntryOperate = new SearchEntryOperate(cxt);
        }
        return searchEntryOperate;
    }

    LoadDataOperate loadDataOperate;

    public LoadDataOperate getLoadDataOperate() {
        if (loadDataOperate == null) {
            loadDataOperate = new LoadDataOperate(cxt);
        }
        return loadDataOperate;
    }

    FullSearchOperate fullSearchOperate;

    public FullSearchOperate getFullSearchOperate() {
        if (fullSearchOperate == null) {
            fullSearchOperate = new FullSearchOperate(cxt);
        }
        return fullSearchOperate;
    }

    DeleteOperate deleteOperate;

    /**
     * Receives the callback field as it currently stands, together with the stored context.
     */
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

    MoveFileOperate moveFileOperate;

    public MoveFileOperate getMoveFileOperate() {
        if (moveFileOperate == null) {
            moveFileOperate = new MoveFileOperate(cxt, callback);
        }
        return moveFileOperate;
    }

    LinkOperate linkOperate;

    /**
     * initSharePopup runs once, when the operate is first created, not on later calls.
     */
    public LinkOperate getLinkOperate() {
        if (linkOperate == null) {
            linkOperate = new LinkOperate(cxt, callback);
            linkOperate.initSharePopup();
        }
        return linkOperate;
    }

    RenameOperate renameOperate;

    public RenameOperate getRenameOperate() {
        if (renameOperate == null) {
            renameOperate = new RenameOperate(cxt, callback);
        }
        return renameOperate;
    }


    /**
     * Only request code 2014 is handled; it is forwarded with its result code and data to the move
     * operate, which is created from the current fields if none is cached. All other codes are
     * dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2014:
                getMoveFileOperate().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Clearing dialogFactory makes getInstance build a fresh factory; operates that callers
     * already obtained are not affected.
     */
    public void destory() {
        searchEntryOperate = null;
        loadDataOperate = null;
        fullSearchOperate = null;
        linkOperate = null;
        deleteOperate = null;
        downloadFileOperate = null;
        renameOperate = null;
        deleteOperate = null;
        moveFileOperate = null;
        loadDataOperate = null;
        dialogFactory = null;
    }
}
