/*
 * Lets the user pick files under the external storage root for upload and returns the chosen ones
 * to the caller. browseTo lists a directory with Utils.getThumbnailForLocal, records it as
 * currentDirectory, puts an up-one-level row first below the root, and clears the selection. List
 * taps either navigate or toggle a file's check state in the adapter, and files above the server's
 * max block size are refused. One bottom button toggles select-all and invert, and the other
 * finishes with RESULT_OK and a "data" string array built from the adapter's check list.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseListActivity;
import com.galnovik.android.melridex.adapter.FileBrowserAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.ThumbnailItem;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.galnovik.android.simiyunjsdx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: FileBrowserActivity
 * @Descroption 功能描述: 上传文件选中界面
 */
public class FileBrowserActivity extends BaseListActivity implements View.OnClickListener {
    private FileBrowserAdapter fileAdpater;// 本地文件信息
    /**
     * Read once when the class loads; upOneLevel never moves above this directory.
     */
    private static final File ROOT_FILE = Environment.getExternalStorageDirectory();

    private Button allBtn;
    private Button uploadBtn;
    private File currentDirectory;// 当前目录
    /**
     * True when at least one item is checked after the last select-all toggle.
     */
    boolean isALL = false;
    MyApplication mApplication;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.lw_filebrowser_view);
        init();
    }

    private void init() {
        mApplication = MelridexContext.application;
        // Registers this screen as the application's current activity.
        mApplication.setCurActivity(this);
        mApplication.showSuccessIcon();
        LinearLayout btnView = (LinearLayout) this.findViewById(R.id.btn_view);
        btnView.setVisibility(View.VISIBLE);
        // bt_ok acts as the select-all/invert button and bt_cancel as the upload button.
        allBtn = (Button)btnView.findViewById(R.id.bt_ok);
        allBtn.setOnClickListener(this);
        uploadBtn = (Button)btnView.findViewById(R.id.bt_cancel);
        uploadBtn.setOnClickListener(this);
        currentDirectory = ROOT_FILE;
        browseToRoot();
    }

    private void browseToRoot() {
        browseTo(ROOT_FILE);
    }

    private void upOneLevel() {
        // At the root the absolute path equals ROOT_FILE's path and nothing happens.
        if (!this.currentDirectory.getAbsolutePath().equals(ROOT_FILE.getPath())) {
            this.browseTo(this.currentDirectory.getParentFile());
        }
    }

    private void browseTo(final File aDirectory) {
        // A path that is not a directory is ignored and all state stays unchanged.
        if (aDirectory.isDirectory()) {
            ArrayList<Details> arrList = Utils.getThumbnailForLocal(this, aDirectory);
            this.setTitle(aDirectory.getAbsolutePath() + " :: "
                    + this.getString(R.string.filebrowser));
            this.currentDirectory = aDirectory;

            // The up row goes to index 0, so below the root every file row sits one position lower
            // than in the list from Utils.
            if (!this.currentDirectory.getAbsolutePath().equals(ROOT_FILE.getPath())) {
                arrList.add(0, new Details(this.getString(R.string.up_one_level), "retreat"));
            }
            currentView(arrList);
            // Clearing the check list on every directory change keeps stored positions from
            // pointing at rows of another listing.
            fileAdpater.getCheckList().clear();
            allBtn.setText(getString(R.string.upload_all));
            uploadBtn.setText(getString(R.string.upload));
        }
    }

    private void choseFile(Details details, int position) {
        // A file larger than getMaxBlock shows the limit dialog and is not checked.
        if(details.getSize() > MelridexContext.mSystemInfo.getMaxBlock()){
            getFaultDialog();
            return;
        }
        
        // Toggles the row; with 3 rows checked the upload label becomes upload_multi formatted
        // with 3.
        fileAdpater.checked(position);
        String text = String.format(getString(R.string.upload_multi), fileAdpater
                .getCheckList().size());
        uploadBtn.setText(text);
        allBtn.setText(getString(R.string.upload_invert));
    }
    
    /**
     * 显示文件超出上传大小限制的提示框
     */
    public void getFaultDialog() {
        AlterPopupDialog alertContent = new AlterPopupDialog(this,
                getString(R.string.upload_limit), getString(R.string.upload_info),
                AlterPopupDialog.BtnOK);
        alertContent.show();
    }

    private void currentView(ArrayList<Details> arrList) {
        ListView currentListView = getListView();
        // The adapter is made once; later listings replace its contents so the list view keeps the
        // same adapter.
        if (fileAdpater == null) {
            fileAdpater = new FileBrowserAdapter(this, arrList, R.layout.lw_filebrowser_row);
            currentListView.setAdapter(fileAdpater);
            currentListView.setFocusableInTouchMode(true);
            currentListView.setFocusable(true);
        } else {
            fileAdpater.clear();
            fileAdpater.addAll(arrList);
        }
        fileAdpater.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Details selected = fileAdpater.getItem(position);
        Log.e("this", "点击了第几项 " + position + "当前有几项:" + fileAdpater.getCheckList().size());
        if ("back_up_level".equals(selected.getIcon())) {
            this.upOneLevel();
        } else if (selected.getFileType() == 1L) {
            this.browseTo(new File(selected.getObjectPath()));
        } else {
            choseFile(selected, position);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_ok) {
            // Inverts the check state over every row, then derives isALL from how many are checked
            // afterwards.
            fileAdpater.invertChecked(fileAdpater.getCount());
            if (fileAdpater.getCheckList().size() == 0) {
                isALL = false;
            } else {
                isALL = true;
            }

            // The toast appears only when nothing ended up checked and the label still ended with
            // "全选".
            if (fileAdpater.getCheckList().size() == 0
                    && allBtn.getText().toString().endsWith("全选")) {
                Toast.makeText(this, "当前目录没有可选择文件", Toast.LENGTH_SHORT).show();
            }

            if (isALL) {
                String text = String.format(getString(R.string.upload_multi), fileAdpater
                        .getCheckList().size());
                uploadBtn.setText(text);
                allBtn.setText("反选");
            } else {
                allBtn.setText("全选");
                uploadBtn.setText("上传");
            }

        } else if (id == R.id.bt_cancel) {

            // Each checked entry becomes an "icon::icon::path" string; RESULT_OK is set even when
            // nothing is checked.
            List<String> data = new ArrayList<String>();
            ThumbnailItem item;
            for (int i : fileAdpater.getCheckList().keySet()) {
                item = (ThumbnailItem) fileAdpater.getCheckList().get(i);
                data.add(item.getIcon() + "::" + item.getIcon() + "::" + item.getPath());
            }
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putStringArray("data", data.toArray(new String[data.size()]));
            intent.putExtras(extras);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
