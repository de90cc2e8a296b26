/*
 * Shows one share the user was invited to, taking its path and owner uid from the share extra, and
 * lets the user leave it. Leaving builds a Details with the share path and passes it to the
 * disband operation of the singleton ShareOperateFactory, with this activity registered as the
 * callback. The flag 48 reply is routed back to that operation. The header back button and the
 * Back key just close the screen.
 */
package com.galnovik.android.melridex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudUserAdapter;
import com.galnovik.android.melridex.bean.Share;
import com.galnovik.android.melridex.bean.Users;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.share.ShareUserOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.factory.ShareOperateFactory;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

/**
 * 受邀分享列表详情页
 *
 */
public class CloudBeShareUserActivity extends BaseHttpActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, ShareUserOperateCallback {

    private CloudUserAdapter adapter;
    protected ListView listView;

    /**
     * Set from the intent in initView; a missing share extra makes initView throw when it reads
     * the path.
     */
    private Share share;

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
        setContentView(R.layout.lw_activity_be_share);
        // destory() runs before setParams(this) and again in onDestroy, bracketing this screen's
        // use of the shared factory instance.
        ShareOperateFactory.getInstance().destory();
        ShareOperateFactory.getInstance().setParams(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        ShareOperateFactory.getInstance().destory();
        super.onDestroy();
    }

    /**
     * 初始化界面和内容
     */
    private void initView() {

        findViewById(R.id.lw_btn_head_left).setOnClickListener(this);

        findViewById(R.id.cancel_share).setOnClickListener(this);

        share = (Share) getIntent().getSerializableExtra("share");

        TextView sharePath = (TextView) findViewById(R.id.sharePath);
        sharePath.setText(share.getPath());
        TextView owenr = (TextView) findViewById(R.id.lw_owner);
        owenr.setText(share.getUid());

    }

    /**
     * 切换到分享文件夹列表
     */
    private void gotoShareList() {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lw_btn_head_left) {// 返回按钮
            gotoShareList();
        } else if (id == R.id.btCancel) {// 取消定制分享目录
            gotoShareList();
        } else if (id == R.id.cancel_share) {// 取消好友分享目录
            Details detail = new Details();
            detail.setPath(share.path);
            // Marks the request as coming from a non-owner before the share path is disbanded.
            ShareOperateFactory.getInstance().getShareDisbandOperate().setOwner(false);
            ShareOperateFactory.getInstance().getShareDisbandOperate().diasband(detail);
        }
    }

    @Override
    public void onResponse(int flag, Bundle params, boolean success, String domain, Object result,
            MelridexServerException e) {
        // Only flag 48 is handled, and the base class's onResponse is not called here.
        switch (flag) {
            case 48:
                ShareOperateFactory.getInstance().getShareDisbandOperate().onResponse(flag, params, success, domain, result, e);
                break;
        }
    }

    @Override
    public void insert(Users object, Integer index) {
        // Inserts at position 0 whatever index is passed, then refreshes the list.
        adapter.insert(object, 0);
        notifyView();
    }

    @Override
    public void remove(Users object) {

    }

    public CloudUserAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void notifyView() {
        // Turns notify-on-change back on before redrawing, undoing any earlier
        // setNotifyOnChange(false).
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void add(Users object) {
        adapter.add(object);
        notifyView();
    }

    @Override
    public MyApplication getmApplication() {
        return super.getmApplication();
    }

    /**
     * Back closes the screen and is consumed; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoShareList();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void initMHandler() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void clear() {
        adapter.clear();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Lets callers turn automatic notification off around a batch of changes; notifyView turns it
     * back on.
     */
    @Override
    public void setNotifyOnChange(boolean notifyOnChange) {
        adapter.setNotifyOnChange(notifyOnChange);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public void hideProgress() {
        // Progress is one view toggled by visibility; shows and hides are not counted, so one hide
        // cancels any number of shows.
        findViewById(R.id.progressbar).setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
    }
}
