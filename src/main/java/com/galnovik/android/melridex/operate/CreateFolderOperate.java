/*
 * Creates a folder on the server under a given parent path. createFolder shows a name dialog and
 * validates the input. A valid name goes to startCreateDirHanding, which saves a placeholder
 * record through ActionDB and sends a CreateDirRunnable through the application. onResponse stores
 * the returned entry, inserts it at the top of the list through the callback, and sets
 * MelridexContext.threadIsable back to true.
 */
package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.runnables.CreateDirRunnable;
import com.galnovik.android.melridex.util.FileUtils;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.EditPopupDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 *
 * @description 创建文件夹逻辑类
 */
public class CreateFolderOperate extends OperateBase<Details> {

    /**
     * Kept in a field so the click listener can read the typed name and hide the dialog.
     */
    EditPopupDialog popupDialog;

    public CreateFolderOperate(Context cxt, ListOperateCallback<Details> callback) {
        this.cxt = cxt;
        this.callback = callback;
        curAction = 9;
    }

    /**
     * 创建某个路径下的一个新文件夹/名字
     */
    public void createFolder(final String parentPath, final int parentID) {
        // Checks run in this order: empty name, more than 255 characters,
        // FileUtils.isValidFileName, then ActionDB.queryFileExist. Besides success, only the
        // length error hides the dialog; the other errors leave it open.
        popupDialog = new EditPopupDialog(cxt);
        popupDialog.show(); // 弹出创建文件夹对话框

        final View submit = popupDialog.findViewById(R.id.lw_btn_ok); // 获取提交按钮
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = popupDialog.getText().toString().trim();
                if ("".equals(name)) {
                    Utils.MessageBox(cxt, cxt.getResources().getString(R.string.input_null));
                } else {
                    // Exactly 255 characters is accepted; 256 or more is rejected.
                    final int MaxNameLength = 255;
                    if (name.length() > MaxNameLength) {
                        popupDialog.hide();
                        Utils.MessageBox(cxt, cxt.getResources().getString(R.string.createdir_error5));
                    } else if (!FileUtils.isValidFileName(name)) {
                        Utils.MessageBox(cxt, cxt.getResources().getString(R.string.createdir_error4));
                    } else {
                        // Doubled slashes are collapsed: parent "/" and name "a" give "//a", then
                        // "/a".
                        String path = parentPath + File.separator + name;
                        path = path.replace("//", "/");
                        // 查询比较是否文件名为当前目录的唯一性
                        if (ActionDB.queryFileExist(cxt, path)) {
                            // The folder is requested only when ActionDB.queryFileExist returns
                            // true for the path.
                            startCreateDirHanding(path, parentID);
                            popupDialog.hide();
                        } else {
                            Utils.MessageBox(cxt, cxt.getResources().getString(R.string.createdir_error2));
                        }
                    }
                }
            }
        });
    }

    /**
     * 开始创建文件夹的线程
     */
    protected void startCreateDirHanding(String path, int parentID) {
        // Nothing happens unless hasWorking() is true and Utils.hasNoNet returns false. The
        // placeholder with status -5 is saved first so its database id is known, then put in
        // extras for doCreateDir.
        if (hasWorking() && !Utils.hasNoNet(cxt)) {
            extras = new Bundle(); // 保存本次操作
            Details inDetail = new Details(path, path);
            inDetail.setIcon("bt_folder"); // 设置文件类型
            inDetail.setParentID(parentID);
            inDetail.setStatus(-5); // 设置状态
            inDetail.setOldStatus(-5); // 设置状态
            inDetail.setNameByPath();
            inDetail.setFileType(1L);
            // 创建目录时取本地时间
            inDetail.setModifyTime(new Date().getTime());

            inDetail.setID((int) ActionDB.addOneDetails(cxt,
                    inDetail, LocalNavigation.getInstance().getCurrentDetails()
                            .isSpecial()));
            MelridexContext.mSystemInfo.setCurRowNum(inDetail.getRow());
            extras.putSerializable("detail", inDetail);
            doCreateDir();
            // Set back to true in onResponse.
            MelridexContext.threadIsable = false;
        }
    }

    private void doCreateDir() {
        if (extras != null) {
            // One runnable is created and then reused; later calls only replace its data.
            if (runnable == null) {
                runnable = new CreateDirRunnable(extras,
                        (OperationListener) cxt);
            } else {
                ((CreateDirRunnable) runnable).setData(extras);
            }
            callback.getmApplication().request(runnable);
        }
    }

    @Override
    public void onResponse(int id, Bundle extras, boolean success,
                           String content, Object obj, MelridexServerException err) {
        MelridexContext.threadIsable = true;
        if (success) {
            Entry item = (Entry) obj;
            Details inDetail = new Details();
            inDetail.setValue(item);
            inDetail.setStatus(1);
            inDetail.setOldStatus(1);
            // content must hold a decimal integer, or Integer.valueOf throws
            // NumberFormatException.
            inDetail.setParentID(Integer.valueOf(content));
            long dbid = ActionDB.addOneDetails(cxt, inDetail,
                    false); // 刷新显示,先将数据插入到数据库中
            // A database id of 0 or less is only logged and the item is not added to
            // LocalNavigation's add list. It is still inserted into the view below.
            if (dbid <= 0) {
                MLog.e(getClass().getSimpleName(), String.format(
                        "## save db, details path : %1$s  error !!! ",
                        inDetail.getPath()));
            } else {
                inDetail.setID((int) dbid);
                // 创建文件夹，后续包含创建操作将添加的位置记录，便于刷新树型结构
                List<Details> list = LocalNavigation.getInstance()
                        .getAddList();
                list.add(inDetail);
            }

            if (callback != null) {
                callback.insert(inDetail, 0);
                callback.notifyView();
            }
            Utils.MessageBox(cxt, cxt.getResources().getString(
                    R.string.createdir_success));
        } else {
            // If the server returned an entry, a Details built from it is passed to remove before
            // httpFalse handles the error.
            Entry item = (Entry) obj;
            if (item != null) {
                Details inDetail = new Details();
                inDetail.setValue(item);
                remove(inDetail);
            }
            httpFalse(err);
        }
    }
}
