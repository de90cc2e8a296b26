/*
 * Folder picker that lets the user browse cloud folders and return one to share. A breadcrumb
 * list, navigations, and the row of views in layNav change together, so entry i in the list
 * matches child i in the row, and currentDetails is the last entry. Every move down, up or to a
 * breadcrumb clears the adapter and calls ShareSelectOperate.listFile on currentDetails. Results
 * come back through the ListOperateCallback methods, handler messages and onResponse. Select
 * returns currentDetails with type "create" through setResult, but not for the root "/".
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.factory.ShareOperateFactory;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class CloudShareSelectActivity extends BaseHttpActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, ListOperateCallback<Details> {
    // The folder now listed; after each navigation step it is the last element of navigations.
    private Details currentDetails;
    private LinearLayout layNav;
    // The path from the root down; each entry has a breadcrumb view at the same index in layNav,
    // so both are always trimmed together.
    private List<Details> navigations = new ArrayList<Details>();
    private PullToRefreshListView lv;
    private CloudFileAdapter adapter;
    protected ListView listView;
    // Set to 8 on the first load and on pull-to-refresh.
    private int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MelridexContext.application;
        setContentView(R.layout.lw_activity_cloud_share_select);
        // resetNavigation needs the layout to find pathNavigations, and must come before
        // initDatas, which lists currentDetails.
        resetNavigation();
        ShareOperateFactory.getInstance().destory();
        // The factory is reset and bound to this activity as both of its arguments before any
        // listing request is made.
        ShareOperateFactory.getInstance().setParams(this, this);
        initButtonView();
        initListView();
        initDatas();
    }

    @Override
    protected void onDestroy() {
        ShareOperateFactory.getInstance().destory();
        super.onDestroy();
    }

    private void initButtonView() {
        findViewById(R.id.lw_btn_head_left).setOnClickListener(this);
        findViewById(R.id.btCancel).setOnClickListener(this);
        findViewById(R.id.btnSelect).setOnClickListener(this);
    }

    @Override
    public void onResponse(int id, Bundle requestParam, boolean success,
            String message, Object result, MelridexServerException exception) {
        // Only ids 8 and 9 are handled, by the share-select and create-folder operations; other
        // ids are dropped and the base class is not called.
        switch (id) {
        case 8:
            ShareOperateFactory.getInstance().getShareSelectOperate()
                    .onResponse(id, requestParam, success, message, result,
                            exception);
            break;
        case 9:
            ShareOperateFactory.getInstance().getCreateFolderOperate()
                    .onResponse(id, requestParam, success, message, result,
                            exception);
            break;
        }
    }

    private void initListView() {
        lv = (PullToRefreshListView) findViewById(R.id.lv);
        listView = lv.getRefreshableView();
        View emptyView = getLayoutInflater().inflate(R.layout.empty, null);
        lv.setEmptyView(emptyView);
        // 当显示了最后一条item时触发事件
        lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                if (action == 8) {
                    action = 8;
                }
            }
        });
        // 为listview注册一个下拉刷新的监听器，实现下拉即刷新功能，这里会系统会自动调用onRefresh()方法
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the date and time of this pull.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The refresh lists the current folder again with canShowWait turned off;
                // notifyView later ends the pull state.
                action = 8;
                ShareOperateFactory.getInstance().getShareSelectOperate()
                        .setCanShowWait(false);
                ShareOperateFactory.getInstance().getShareSelectOperate()
                        .listFile(currentDetails);

            }
        });
        lv.setOnItemClickListener(this);
    }

    private void resetNavigation() {
        layNav = (LinearLayout) findViewById(R.id.pathNavigations);
        // The root entry has path "/", ID 0 and parent ID 0; the Select button compares against
        // this path to refuse sharing the root.
        String rootpath = "/";
        currentDetails = new Details(rootpath, "retreat");

        currentDetails.setName("根目录");
        currentDetails.setID(0);
        currentDetails.setParentID(0);
        // After clearing, the root is the only entry, and addLayoutNav gives it the first
        // breadcrumb.
        navigations.clear();
        navigations.add(currentDetails);
        addLayoutNav();
    }

    private void initDatas() {
        // The adapter starts empty and is filled by the listing callbacks; the back row is hidden.
        adapter = new CloudFileAdapter(this, new ArrayList<Details>());
        adapter.setHiddenBack(true);
        adapter.setItemClick(this);
        lv.setAdapter(adapter);
        action = 8;
        ShareOperateFactory.getInstance().getShareSelectOperate()
                .listFile(currentDetails);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lw_btn_head_left) {
            fallback();
        } else if (id == R.id.btCancel) {
            finish();
        } else if (id == R.id.btnSelect) {
            // At the root only a message is shown; in any other folder the result carries that
            // Details object and type "create" with RESULT_OK, then the screen closes.
            if (currentDetails.getPath().equalsIgnoreCase("/")) {
                Utils.MessageBox(this, "根目录不能共享");
            } else {
                Intent myIntent = new Intent();
                myIntent.putExtra("details", currentDetails);
                myIntent.putExtra("type", "create");
                this.setResult(Activity.RESULT_OK, myIntent);
                finish();
            }
        }
    }

    @Override
    public void initMHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 2 adds and 5 removes the Details in obj, 65537 refreshes the list view
                // and 65538 lists the current folder again; other codes are ignored.
                switch (msg.what) {
                case -100:
                    Utils.MessageBox(CloudShareSelectActivity.this,
                            getResources().getString(R.string.selected_info));
                    break;
                case 2:
                    Details add = (Details) msg.obj;
                    adapter.add(add);
                    break;
                case 5:
                    Details del = (Details) msg.obj;
                    adapter.remove(del);
                    break;
                case 65537:
                    notifyView();
                    break;
                case 65538:
                    ShareOperateFactory.getInstance().getShareSelectOperate()
                            .listFile(currentDetails);
                    break;
                }
            }
        };
    }

    private void fallback() {
        // Example: with navigations [root, A, B] the length is 3, so B is removed, A at index 1
        // becomes current, breadcrumb child 2 is removed and A is listed. With only the root left,
        // the screen closes.
        int length = navigations.size();
        if (length > 1) {
            navigations.remove(length - 1);
            currentDetails = navigations.get(length - 2);
            layNav.removeView(layNav.getChildAt(length - 1));
            adapter.clear();
            ShareOperateFactory.getInstance().getShareSelectOperate()
                    .listFile(currentDetails);
        }
        if (length <= 1) {
            finish();
        }
    }

    private void toggleSelected(int position) {
        // Only entries with fileType above 0 are opened; they are pushed as the new current folder
        // with a breadcrumb. Other entries do nothing.
        Details d = adapter.getItem(position);
        if (d.getFileType() > 0) {
            currentDetails = d;
            navigations.add(currentDetails);
            addLayoutNav();
            adapter.clear();
            ShareOperateFactory.getInstance().getShareSelectOperate()
                    .listFile(currentDetails);
        }
    }

    private void fallback(int num) {
        // num is the 1-based depth of the tapped breadcrumb. Example: with [root, A, B, C] and A
        // tapped (num 2), indexes 3 and 2 go from the list and the row, and get(1) makes A
        // current. Tapping the last breadcrumb removes nothing but still reloads it.
        for (int length = navigations.size(); length > num; length--) {
            navigations.remove(length - 1);
            layNav.removeView(layNav.getChildAt(length - 1));
        }
        currentDetails = navigations.get(num - 1);
        adapter.clear();
        ShareOperateFactory.getInstance().getShareSelectOperate()
                .listFile(currentDetails);
    }

    private void addLayoutNav() {
        // Read after the push, so num is this breadcrumb's 1-based position, which fallback(num)
        // uses to trim back to it.
        final int num = navigations.size();
        View layout = LayoutInflater.from(this).inflate(
                R.layout.folder_path_item, null);
        TextView tv = (TextView) layout.findViewById(R.id.item_text);
        tv.setText(currentDetails.getName());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fallback(num);
            }
        });
        layNav.addView(layout);
    }

    @Override
    public void insert(Details details, Integer index) {
        // The index argument is not used; the entry always goes to the top.
        adapter.insert(details, 0);
        notifyView();
    }

    @Override
    public void remove(Details details) {
    }

    @Override
    public CloudFileAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void add(Details details) {
        adapter.add(details);
        notifyView();
    }

    @Override
    public void notifyView() {
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        // Also ends any pull-to-refresh still in progress, so each listing result stops the
        // spinner.
        lv.onRefreshComplete();
    }

    @Override
    public MyApplication getmApplication() {
        return super.getmApplication();
    }

    @Override
    public void refresh() {
        ShareOperateFactory.getInstance().getShareSelectOperate()
                .listFile(currentDetails);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            fallback();
            return true;
        }
        // Back is consumed. Back walks up the path rather than closing straight away.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void closeOpenedItems() {

    }

    @Override
    public View getBottomTools() {
        return null;
    }

    @Override
    public int activityType() {
        // Reports the file-move activity type.
        return MelridexConst.ACTIVITY_CLOUD_FILE_MOVE;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, long id) {
        // The click position is shifted down by one before the adapter is indexed; positions at or
        // past the adapter count are ignored.
        int realPostion = position - 1;
        if (realPostion < adapter.getCount()) {
            toggleSelected(realPostion);
        }
    }
}
