/*
 * Shows a cloud listing of backed-up photos or videos, picked by the "type" intent extra, with
 * folder navigation, multi-select and bulk file operations. The shared DialogFactory singleton
 * holds operation objects bound to this activity in onCreate. They load lists and report back
 * through the callback methods here (add, insert, remove, notifyView, showWait, hideWait, the
 * handler), while server replies arrive in onResponse and are routed by request id to the matching
 * operation. The LocalNavigation singleton keeps the current folder and a stack of visited
 * folders: tapping a folder pushes onto it and the left header button pops it. onCreate must set
 * action and filter and reset navigation before onResume builds a fresh adapter and starts
 * loading.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.DetailsComparator;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.interf.list.ListAdapterCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.PDetails;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.operate.listopen.OpenSoftDownOperate;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.galnovik.android.melridex.widget.swipelistview.BaseSwipeListViewListener;
import com.galnovik.android.melridex.widget.swipelistview.SwipeListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list, parameter and adapter callbacks so that DialogFactory operations can read
 * paging and sort values, reach the adapter and push updates into the header, footer and list.
 */
public class BackupViewActivity extends BaseHttpActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, ListOperateCallback<Details>, ListParamsCallback, ListAdapterCallback {
    /**
     * Values compared with the "type" extra in onCreate; any other value keeps the photo defaults
     * but leaves typefile empty.
     */
    public static final String PHOTOVIEW = "photo";
    public static final String VIDEOVIEW = "video";
    /**
     * Replaced by a new, empty adapter on every onResume, so items from an earlier visit are not
     * kept.
     */
    private CloudFileAdapter adapter;
    private View bottomTools;
    private HeadBar headBar;
    /**
     * Inner SwipeListView taken from lv; selection, swipe closing and the footer live on this
     * view, while pull-to-refresh state lives on lv.
     */
    protected SwipeListView listView;
    public PullToRefreshSwipeListView lv;
    /**
     * Last row index read from a clicked row button's tag in getSelectDetails or
     * getSelectDetailsList.
     */
    private int position;
    private TextView tvDirCount;
    private TextView tvFileCount;

    /**
     * Request action code, 71 by default and 74 for videos; it chooses the refresh path in
     * onRefresh and the header title, and is exposed through getAction.
     */
    private int action = 71;
    private int offset = 0;
    /**
     * Passed as the second argument of startLoadPhoto when a folder is opened or when navigating
     * back.
     */
    private int limit = 10000;
    protected int sort = 0;
    protected int order = 0;
    /**
     * 1 for photos and 3 for videos; initDatas loads photos only when this is exactly 1 and
     * otherwise loads videos.
     */
    private int filter = 1;
    /**
     * Unit suffix appended to the file count in the footer, for example "5" + "张相片".
     */
    public String typefile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lw_activity_photo_backup_view);

        String type = getIntent().getStringExtra("type");

        // Tears down operations still bound to a previous activity, then binds them to this one,
        // so callbacks reach the live views.
        DialogFactory.getInstance().destory();
        DialogFactory.getInstance().setParams(this, this);

        // Action and filter must be set here, before onResume, because initDatas and onRefresh
        // branch on them.
        if (PHOTOVIEW.equals(type)) {
            typefile = "张相片";
            setAction(71);
            setFilter(1);
        } else if (VIDEOVIEW.equals(type)) {
            typefile = "个视频";
            setAction(74);
            setFilter(3);
        }

        // Navigation is reset before the first onResume, so that initDatas reads the root folder
        // as the current details.
        resetNavigation();
        initView();
        initListView();

        // The sort popup and search need the views created by initView and initListView, so they
        // are set up last.
        DialogFactory.getInstance().getSortListOperate().create();
        DialogFactory.getInstance().getSearchOperate().initSearch();
    }

    /**
     * Routes the sort button, both header buttons and the five bottom toolbar buttons to onClick,
     * which tells them apart by view id.
     */
    private void initView() {
        headBar = (HeadBar) findViewById(R.id.lw_headbar);
        findViewById(R.id.btnSort).setOnClickListener(this);
        headBar.getRightItem().setOnClickListener(this);
        headBar.getLeftItem().setOnClickListener(this);

        bottomTools = findViewById(R.id.llBottomTools);
        bottomTools.findViewById(R.id.btnBottomDelete).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomLink).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomRename).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomMove).setOnClickListener(this);
        bottomTools.findViewById(R.id.btnBottomDownload).setOnClickListener(this);
    }

    private void initListView() {
        // The footer shows the file and folder counts. Because it is an extra list row, list
        // positions can go past the adapter count, and toggleSelected ignores those positions.
        View footView = getLayoutInflater().inflate(R.layout.lw_list_cloud_foot, null);

        lv = (PullToRefreshSwipeListView) findViewById(R.id.lv);
        View emptyView = getLayoutInflater().inflate(R.layout.empty, null);
        lv.setEmptyView(emptyView);
        TextView textView = (TextView) findViewById(R.id.nofile_tv);
        textView.setText(getResources().getText(R.string.no_file_bg_text));
        // The progress bar stays visible until one of the hideWait variants runs after loading.
        showWait();

        listView = lv.getRefreshableView();
        listView.addFooterView(footView);
        footView.setVisibility(View.VISIBLE);
        listView.requestFocus();

        tvFileCount = (TextView) footView.findViewById(R.id.tvFileCount);
        tvDirCount = (TextView) footView.findViewById(R.id.tvDirCount);

        // A tap on the front of a swipe row goes through the same toggleSelected path as an item
        // click.
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                toggleSelected(position);
            }
        });

        listView.setOnItemClickListener(this);

        // Hands the SwipeListView's own scroll listener to the wrapper, so the swipe view still
        // sees scroll events now that lv owns the listener slot.
        lv.setOnScrollListener(lv.getRefreshableView().getScrollListener());
        lv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<SwipeListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<SwipeListView> refreshView, PullToRefreshBase.State state,
                    PullToRefreshBase.Mode direction) {
                // Any pull gesture closes rows that were swiped open, so no open row stays behind
                // the refresh header.
                refreshView.getRefreshableView().closeOpenedItems();
            }
        });
        lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // The last-updated label is stamped with the moment the refresh started, showing
                // date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                LocalNavigation navigation = LocalNavigation.getInstance();
                Details details = navigation.getCurrentDetails();
                Log.e("this", " MelridexConst  " + getAction());
                // Action 71 relists photos for the current folder, and action 74 turns off the
                // wait indicator and loads data with arguments 3, 0, 0. Any other action starts
                // nothing, so the refresh indicator is only cleared by a later notifyView.
                if (getAction() == 71) {
                    DialogFactory.getInstance().getListPhotoOperate().startListPhoto(details);
                } else if (getAction() == 74) {
                    DialogFactory.getInstance().getListPhotoOperate().setCanShowWait(false);
                    DialogFactory.getInstance().getLoadDataOperate().setCurrentDetails(details)
                            .startLoadData(3, 0, 0);
                }
            }
        });
    }

    /**
     * Handles a row tap. Positions at or beyond the adapter count, such as the footer, are
     * ignored. In multi-select mode it toggles the row and refreshes the header and bottom
     * toolbar. Otherwise a positive file type is opened as a folder and anything else is opened as
     * a file.
     */
    public void toggleSelected(int position) {
        if (position < adapter.getCount()) {
            if (adapter.getIsMuliMode()) {
                adapter.toggleSelected(position);
                // The right label offers select-all while only some rows are selected, and cancel
                // once all are selected; for example, 3 of 5 selected gives "全选" and 5 of 5 gives
                // "取消".
                if (adapter.getSelectedCount() < adapter.getCount()) {
                    headBar.getRightItem().setText("全选");
                } else if (adapter.getSelectedCount() == adapter.getCount()) {
                    headBar.getRightItem().setText("取消");
                }
                String title = String.format(getResources().getString(R.string.lw_multi_selected_title),
                        adapter.getSelectedCount());
                headBar.getCenterTitleView().setText(title);
                // toggle bottom menu
                List<Details> secectList = adapter.getSelectedItems();
                Integer selectFileCount = adapter.getSelectFileCountInteger();
                Integer selectFolderCount = adapter.getSelectFolderCountInteger();
                // The bottom toolbar enables its buttons from the total, file and folder counts of
                // the selection.
                DialogFactory.getInstance().getBottomStateOperate()
                        .setBottomavailable(secectList.size(), selectFileCount, selectFolderCount);
            } else {
                Details d = adapter.getItem(position);
                if (d.getFileType() > 0L) {
                    // The counters are zeroed before the folder loads, so stale counts from the
                    // parent are not shown while waiting.
                    tvFileCount.setText(Integer.toString(0) + typefile);
                    tvDirCount.setText(Integer.toString(0) + "个文件夹");
                    // Pushes the folder onto the navigation stack, closes swiped rows and empties
                    // the adapter before loading, so the results fill a clean list.
                    updateNavigation(d);
                    closeOpenedItems();
                    adapter.clear();
                    DialogFactory.getInstance().getListPhotoOperate().setCurrentDetails(d)
                            .startLoadPhoto(this.filter, this.limit, this.order, 0, false);

                } else {
                    // The whole current list is handed to the open operation. The detail activity
                    // starts only when no download is needed, and gets every item plus the tapped
                    // index so it can page between files.
                    List<Details> lDetails = adapter.getAllDetail();
                    OpenSoftDownOperate opDownOperate = DialogFactory.getInstance().getOpenSoftDownOperate();
                    opDownOperate.open(lDetails);

                    if (!opDownOperate.isNeedDown()) {
                        Intent it = new Intent(this, CloudFileDetailActivity.class);
                        it.putParcelableArrayListExtra("files", (ArrayList) PDetails.listPDetails(lDetails));
                        it.putExtra("index", position);
                        startActivityForResult(it, 0);
                    }
                }
            }
        }
    }

    // 处理所有回调函数
    @Override
    public void onResponse(int id, Bundle extras, boolean isSuccess, String result, Object data,
                           MelridexServerException e) {
        switch (id) {
            case 13:
                DialogFactory.getInstance().getDownloadFileOperate()
                        .onResponse(id, extras, isSuccess, result, data, e);
                break;
            case 9:
                DialogFactory.getInstance().getCreateFolderOperate().onResponse(id, extras, isSuccess, result, data, e);
                break;
            // 上传回调
            case 10:
                DialogFactory.getInstance().getUploadFileOperate()
                        .onResponse(id, extras, isSuccess, result, data, e);
                break;
            case 15:
                DialogFactory.getInstance().getRenameOperate().onResponse(id, extras, isSuccess, result, data, e);
                break;
            case 16:
                DialogFactory.getInstance().getDeleteOperate().onResponse(id, extras, isSuccess, result, data, e);
                break;
            case 29:
                DialogFactory.getInstance().getListPhotoOperate()
                        .setCurrentDetails(LocalNavigation.getInstance().getCurrentDetails())
                        .onResponse(id, extras, isSuccess, result, data, e);
                break;
            // link
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 51:
                DialogFactory.getInstance().getLinkOperate().onResponse(id, extras, isSuccess, result, data, e);
                break;
            case 39:
                DialogFactory.getInstance().getMoveFileOperate().onResponse(id, extras, isSuccess, result, data, e);
                break;
            case 71:
                DialogFactory.getInstance().getListPhotoOperate().onResponse(id, extras, isSuccess, result, data, e);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is rebuilt on every resume, so returning from the detail activity reloads the list
        // and applies pending adds and deletes.
        initDatas();

        if (action == 74)
            headBar.getCenterTitleView().setText(R.string.video_back_view_title);
        else if (action == 71)
            headBar.getCenterTitleView().setText(R.string.photo_back_view_title);
    }

    /**
     * Builds a new empty adapter, resets the footer, starts loading for the current folder, then
     * applies the adds and deletes that LocalNavigation queued elsewhere.
     */
    private void initDatas() {
        adapter = new CloudFileAdapter(this, new ArrayList<Details>());
        int fileCount = 0;
        tvFileCount.setText(Integer.toString(fileCount) + typefile);
        tvDirCount.setText(Integer.toString(0) + "个文件夹");
        // The folder count is hidden here; notifyView still updates its text.
        tvDirCount.setVisibility(View.GONE);
        adapter.setItemClick(this);
        listView.setAdapter(adapter);

        // Photos load with the current sort, order and offset; videos load with zero for the first
        // three arguments.
        if (1 == getFilter()) {
            DialogFactory.getInstance().getListPhotoOperate()
                    .setCurrentDetails(LocalNavigation.getInstance().getCurrentDetails())
                    .startLoadPhoto(sort, order, offset, 1, false);
        } else {
            DialogFactory.getInstance().getListPhotoOperate()
                    .setCurrentDetails(LocalNavigation.getInstance().getCurrentDetails())
                    .startLoadVideo(fileCount, fileCount, fileCount, 1, false);
        }

        // Queued deletions are removed from the adapter one by one.
        List<Details> dels = LocalNavigation.getInstance().getDeleteList();
        for (int i = 0; i < dels.size(); i++) {
            adapter.remove(dels.get(i));
        }

        List<Details> adds = LocalNavigation.getInstance().getAddList();
        Details currentDetails = LocalNavigation.getInstance().getCurrentDetails();
        boolean updated = false;
        for (int i = 0; i < adds.size(); i++) {
            Details details = adds.get(i);

            // A queued addition is applied only if its parent ID equals the current folder's ID
            // and it is not already in the adapter (getPosition below 0), so entries are never
            // duplicated.
            if (details.getParentID() == (currentDetails.getID())) {
                if (adapter.getPosition(details) < 0) {
                    adapter.add(details);
                    updated = true;
                }
            }
        }
        // TODO: 这个再检查检查
        if (updated) {
            DetailsComparator comparator = new DetailsComparator();
            comparator.setMode(order);
            comparator.setSort(sort);
            adapter.sort(comparator);
        }
        // Both queues are emptied, so each queued change is applied only once.
        adds.clear();
        dels.clear();
    }

    /**
     * Makes a root "/" entry both the current folder and the only entry on the navigation stack.
     * fallback closes the activity once the stack holds no more than this one entry.
     */
    private void resetNavigation() {
        LocalNavigation navigation = LocalNavigation.getInstance();
        String rootpath = "/";
        Details details = new Details(rootpath, "retreat");
        navigation.setCurrentDetails(details);
        navigation.getNavigations().clear();
        navigation.getNavigations().add(details);
    }

    /**
     * Leaves multi-select mode if it is active: resets the right label, clears the selection,
     * disables the bottom toolbar and sets the title from the navigation depth. It does nothing
     * when the adapter is null or not in multi mode.
     */
    private void revertTopStatus() {
        if (adapter != null && adapter.getIsMuliMode()) {
            headBar.getRightItem().setText("编辑");
            adapter.clearSelected();
            adapter.toggleMutliMode();
            // toggle bottom menu
            DialogFactory.getInstance().getBottomStateOperate().setBottomUnavailable();

            // The mode is read again after the toggle. Multi mode turns off pull-to-refresh,
            // swiping and long-press opening; normal mode restores swipe mode 3, long-press
            // opening and pull-from-start.
            if (adapter.getIsMuliMode()) {
                this.lv.getRefreshableView().setSwipeOpenOnLongPress(false);
                this.lv.setMode(PullToRefreshBase.Mode.DISABLED);
                this.lv.getRefreshableView().setSwipeMode(0);
            } else {
                this.lv.getRefreshableView().setSwipeOpenOnLongPress(true);
                this.lv.getRefreshableView().setSwipeMode(3);
                this.lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            LocalNavigation navigation = LocalNavigation.getInstance();
            // At the root (stack size 1 or less) the title is the photo or video title for the
            // current action; deeper, it is the current folder's name.
            if (navigation.getNavigations().size() <= 1) {
                headBar.getCenterTitleView().setText(
                        action == 74 ? R.string.video_back_view_title : R.string.photo_back_view_title);
                headBar.getCenterDownArrowView().setVisibility(View.GONE);
                headBar.setShowDownArrow(false);
            } else {
                headBar.getCenterTitleView().setText(navigation.getCurrentDetails().getName());
                headBar.setShowDownArrow(false);
            }
        }
    }

    /**
     * Pushes the opened folder and makes it current. The title is the type title for the "/" path,
     * compared without case, and the folder name otherwise; the arrow is hidden in both cases.
     */
    private void updateNavigation(Details d) {
        LocalNavigation navigation = LocalNavigation.getInstance();
        navigation.setCurrentDetails(d);
        navigation.getNavigations().add(d);

        if ("/".equalsIgnoreCase(d.getPath())) {
            headBar.getCenterTitleView().setText(
                    action == 74 ? R.string.video_back_view_title : R.string.photo_back_view_title);
            headBar.getCenterDownArrowView().setVisibility(View.GONE);
        } else {
            headBar.getCenterTitleView().setText(d.getName());
            headBar.getCenterDownArrowView().setVisibility(View.GONE);
        }
    }

    public boolean isExist(Details details) {
        return adapter.isExist(details);
    }

    /**
     * Sort and order are read by initDatas for loading and resorting, and by operations through
     * the params callback; setting them does not reload by itself.
     */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Refreshes counts and redraws the list. The file count is the total minus folders; for
     * example, 12 items with 2 folders shows 10 followed by typefile. The pull indicator is ended
     * only when completed is true.
     */
    @Override
    public void notifyView(boolean completed) {
        tvFileCount.setText(Integer.toString(adapter.getCount() - adapter.getFolderCount()) + typefile);
        tvDirCount.setText(Integer.toString(adapter.getFolderCount()) + "个文件夹");
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        if (completed) {
            lv.onRefreshComplete();
        }

        LocalNavigation navigation = LocalNavigation.getInstance();
        if (navigation.getNavigations().size() > 1) {
        } else {
        }
    }

    @Override
    public void showWait() {
        findViewById(R.id.lw_back_view_progressbar).setVisibility(View.VISIBLE);
        findViewById(R.id.no_file).setVisibility(View.GONE);

    }

    @Override
    public void hideWait(boolean isShowEmpty) {
        findViewById(R.id.lw_back_view_progressbar).setVisibility(View.GONE);

        if (isShowEmpty) {
            findViewById(R.id.no_file).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideWait() {
        if (adapter.getCount() == 0) {
            hideWait(true);
        } else {
            hideWait(false);
        }
    }

    @Override
    public int getAction() {
        return action;
    }

    @Override
    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public void insert(Details details, Integer index) {
        adapter.insert(details, 0);
        notifyView();
    }

    @Override
    public void add(Details details) {
        adapter.add(details);
        notifyView();
    }

    @Override
    public void remove(Details details) {
        adapter.remove(details);
    }

    @Override
    public void notifyView() {
        tvFileCount.setText(Integer.toString(adapter.getCount() - adapter.getFolderCount()) + typefile);
        tvDirCount.setText(Integer.toString(adapter.getFolderCount()) + "个文件夹");
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        lv.onRefreshComplete();

        LocalNavigation navigation = LocalNavigation.getInstance();
        if (navigation.getNavigations().size() > 1) {
        } else {
        }
    }

    /**
     * Handles the left header button. In multi-select mode it only leaves that mode and restores
     * the list gestures. Otherwise it pops one folder and reloads its parent, or finishes the
     * activity when already at the root.
     */
    private void fallback() {
        if (this.adapter != null && this.adapter.getIsMuliMode()) {
            headBar.getRightItem().setText("编辑");
            adapter.clearSelected();
            adapter.toggleMutliMode();
            headBar.getCenterTitleView().setText(
                    action == 74 ? R.string.video_back_view_title : R.string.photo_back_view_title);
            headBar.setShowDownArrow(false);
            DialogFactory.getInstance().getBottomStateOperate().setBottomUnavailable();

            // The mode is checked again after toggling, the same way revertTopStatus does.
            if (adapter.getIsMuliMode()) {
                this.lv.setMode(PullToRefreshBase.Mode.DISABLED);
                this.lv.getRefreshableView().setSwipeMode(0);
                this.lv.getRefreshableView().setSwipeOpenOnLongPress(false);
            } else {
                this.lv.getRefreshableView().setSwipeOpenOnLongPress(true);
                this.lv.getRefreshableView().setSwipeMode(3);
                this.lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            closeOpenedItems();
        } else {
            LocalNavigation navigation = LocalNavigation.getInstance();
            int length = navigation.getNavigations().size();
            // For example, a stack of [/, A] has length 2: A is removed, "/" becomes current and
            // is reloaded, and the activity stays open because length was above 1.
            if (length > 1) {
                navigation.getNavigations().remove(length - 1); // remove current
                // After the removal, index length - 2 is the new last entry, which is the parent
                // of the folder that was left.
                Details details = (Details) navigation.getNavigations().get(length - 2);
                navigation.setCurrentDetails(details);
                headBar.getCenterTitleView().setText(details.getName());
                headBar.getCenterDownArrowView().setVisibility(View.GONE);

                // 加载数据啊
                closeOpenedItems();
                adapter.clear();
                DialogFactory.getInstance().getListPhotoOperate().setCurrentDetails(details)
                        .startLoadPhoto(this.filter, this.limit, this.order, 0, false);

            }

            // Once back at the root, the title shows the photo or video title instead of the root
            // entry's name.
            if (navigation.getNavigations().size() <= 1) {
                headBar.getCenterTitleView().setText(
                        action == 74 ? R.string.video_back_view_title : R.string.photo_back_view_title);
                headBar.getCenterDownArrowView().setVisibility(View.GONE);
            }

            // Uses the length from before any pop, so the activity closes only when the stack
            // already held no more than the root on entry.
            if (length <= 1) {
                this.finish();
            }
        }
    }

    /**
     * When the clicked id is the per-row button id, the row index comes from the Integer tag on
     * that view and is stored in position. Any other id, such as a bottom toolbar button, takes
     * the first item of the multi-selection.
     */
    public Details getSelectDetails(int currentItemId, int itemId, View v) {
        Details details;
        if (currentItemId == itemId) {
            int pos = (Integer) v.getTag();
            position = pos;
            details = adapter.getItem(pos);
        } else {
            details = (Details) adapter.getSelectedItems().get(0);
        }
        return details;
    }

    /**
     * Gives a one-item list for a per-row button and the whole multi-selection for any other id,
     * so row and toolbar buttons can share one handler.
     */
    public List<Details> getSelectDetailsList(int currentItemId, int itemId, View v) {
        List<Details> detailsList;
        if (currentItemId == itemId) {
            int pos = (Integer) v.getTag();
            position = pos;
            detailsList = new ArrayList<Details>();
            detailsList.add(adapter.getItem(pos));
        } else {
            detailsList = adapter.getSelectedItems();
        }
        return detailsList;
    }

    @Override
    public void closeOpenedItems() {
        listView.closeOpenedItems();
    }

    @Override
    public CloudFileAdapter getAdapter() {
        return adapter;
    }

    /**
     * revertTopStatus already leaves multi mode when active; the check afterwards turns the flag
     * off directly and resets the label if it is still set.
     */
    private void toggleMutliHiden() {
        revertTopStatus();
        if (adapter.getIsMuliMode()) {
            adapter.setMuliMode(false);
            headBar.getRightItem().setText("编辑");
        }
    }

    @Override
    public void refresh() {
        LocalNavigation navigation = LocalNavigation.getInstance();
        Details details = navigation.getCurrentDetails();
        DialogFactory.getInstance().getListPhotoOperate().startListPhoto(details);
    }

    @Override
    public View getBottomTools() {
        return bottomTools;
    }

    @Override
    public int activityType() {
        return MelridexConst.ACTIVITY_CLOUD_FILE_DETAIL;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < adapter.getCount() || adapter.getIsMuliMode()) {
            int index = position - 1;
            if (index < 0) {
                index = position;
            }

            toggleSelected(index);

        }
    }

    @Override
    public void initMHandler() {
        // A Handler built with no Looper binds to the Looper of the thread calling initMHandler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 12:
                        adapter.notifyDataSetChanged();
                        break;
                    case 65537:
                        hideWait(false);
                        notifyView();
                        break;
                    case 65538:
                        if (Utils.hasNoNet(MelridexContext.cxt)) {
                            hideWait();
                        } else {
                            LocalNavigation navigation = LocalNavigation.getInstance();
                            Details details = navigation.getCurrentDetails();
                            DialogFactory.getInstance().getListPhotoOperate().startListPhoto(details);
                        }
                        break;
                    case 65539:
                        if (adapter.getCount() == 0) {
                            hideWait(true);
                        } else {
                            hideWait(false);
                        }
                        break;
                    case 2:
                        Details add = (Details) msg.obj;
                        adapter.add(add);
                        break;
                    case 5:
                        Details del = (Details) msg.obj;
                        adapter.remove(del);
                        break;
                    case -100:
                        Utils.MessageBox(BackupViewActivity.this,
                                BackupViewActivity.this.getResources().getString(R.string.selected_info));
                        break;
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the shared operations are destroyed before the activity
        // goes away, so none of them keeps calling back into it.
        DialogFactory.getInstance().getWpsOpenOfficeOperate().unRegisterReceiver();
        DialogFactory.getInstance().destory();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        List<Details> listsDetails;
        int id = v.getId();
        switch (id) {
            case R.id.btnListDownload:
            case R.id.btnBottomDownload:
                // Opened rows are closed with a 1 ms animation, then the animation time is set to
                // 0.
                listView.setAnimationTime(1L);
                closeOpenedItems();
                listView.setAnimationTime(0L);

                listsDetails = getSelectDetailsList(id, R.id.btnListDownload, v);
                // 批量下载是多选模式， 其他项操作是单选模式， 当当选模式时完毕后退出多选
                toggleMutliHiden();
                DialogFactory.getInstance().getDownloadFileOperate().startDownLoad(listsDetails);
                break;
            case R.id.btnBottomMove:
            case R.id.btnListMove:
                listsDetails = getSelectDetailsList(id, R.id.btnListMove, v);
                toggleMutliHiden();
                DialogFactory.getInstance().getMoveFileOperate().startMoveSelect(listsDetails);
                break;
            case R.id.btnBottomDelete:
            case R.id.btnListDelete:
                listsDetails = getSelectDetailsList(id, R.id.btnListDelete, v);
                toggleMutliHiden();
                DialogFactory.getInstance().getDeleteOperate().startFileDelete(listsDetails);
                break;
            case R.id.btnListRename:
            case R.id.btnBottomRename:
                // Rename works on one item only: the tapped row, or the first selected item from
                // the toolbar.
                Details details = getSelectDetails(id, R.id.btnListRename, v);
                revertTopStatus();
                DialogFactory.getInstance().getRenameOperate().show();
                DialogFactory.getInstance().getRenameOperate().setRenameText(details);
                DialogFactory.getInstance().getRenameOperate().setDetails(details);
                break;
            case R.id.btnListLink:
            case R.id.btnBottomLink:
                // Link keeps multi-select mode on and only closes swiped rows before showing its
                // dialog.
                listsDetails = getSelectDetailsList(id, R.id.btnListLink, v);
                LinkOperate linkOperate = DialogFactory.getInstance().getLinkOperate();
                linkOperate.setDetails(listsDetails);
                linkOperate.show();
                closeOpenedItems();
                break;
            case R.id.btnSort:
                // The sort popup is anchored to the button's parent view, and the button is marked
                // selected while it is shown.
                DialogFactory.getInstance().getSortListOperate().show((View) v.getParent());
                v.setSelected(true);
                break;
            case R.id.lw_head_btn_right:
                // 屏幕右上角操作按钮。
                toggleSelectedByRight(v);
                break;
            case R.id.lw_btn_head_left:
                fallback();
                break;
        }
    }

    /**
     * 顶部操作栏响应
     */
    private void toggleSelectedByRight(View v) {
        // The right header label acts as a three-state cycle: the edit label enters multi mode,
        // the select-all label selects every row, and the cancel label leaves multi mode. Nothing
        // happens before the adapter exists.
        if (adapter != null) {
            listView.closeOpenedItems();
            // The button's selected state follows whether the bottom toolbar was visible before
            // this tap.
            v.setSelected(bottomTools.getVisibility() == View.VISIBLE);

            // Select all: the label changes to cancel and the title shows the selected count, with
            // the toolbar enabled for that selection.
            if ("全选".equalsIgnoreCase(headBar.getRightItem().getText().toString())) {
                headBar.getRightItem().setText("取消");
                adapter.toggleSelectedAll(true);

                String title = String
                        .format(getResources().getString(R.string.lw_multi_selected_title), adapter.getSelectedCount());
                headBar.getCenterTitleView().setText(title);
                headBar.setShowDownArrow(false);

                // 底部功能按钮
                List<Details> secectList = adapter.getSelectedItems();
                Integer selectFileCount = adapter.getSelectFileCountInteger();
                Integer selectFolderCount = adapter.getSelectFolderCountInteger();
                DialogFactory.getInstance().getBottomStateOperate()
                        .setBottomavailable(secectList.size(), selectFileCount, selectFolderCount);
            } else if ("取消".equalsIgnoreCase(headBar.getRightItem().getText().toString())) {
                headBar.getRightItem().setText("编辑");
                adapter.clearSelected();
                adapter.toggleMutliMode();
                headBar.getCenterTitleView().setText(
                        action == 74 ? R.string.video_back_view_title : R.string.photo_back_view_title);
                headBar.setShowDownArrow(false);
                displayBottomTools(adapter.getIsMuliMode());

                LocalNavigation navigation = LocalNavigation.getInstance();
                int length = navigation.getNavigations().size();
                if (length > 1) {
                    Details details = navigation.getCurrentDetails();
                    headBar.getCenterTitleView().setText(details.getName());
                    headBar.setShowDownArrow(false);
                }

                DialogFactory.getInstance().getBottomStateOperate().setBottomUnavailable();
            } else {
                headBar.setShowDownArrow(false);
                headBar.getRightItem().setText("全选");

                String title = String
                        .format(getResources().getString(R.string.lw_multi_selected_title), adapter.getSelectedCount());
                headBar.getCenterTitleView().setText(title);

                adapter.toggleMutliMode();
                displayBottomTools(adapter.getIsMuliMode());
                DialogFactory.getInstance().getBottomStateOperate().setBottomUnavailable();
            }

            // After any branch, pull-to-refresh and swiping are turned off in multi mode and
            // restored otherwise, matching revertTopStatus.
            if (adapter.getIsMuliMode()) {
                this.lv.setMode(PullToRefreshBase.Mode.DISABLED);
                this.lv.getRefreshableView().setSwipeOpenOnLongPress(false);
                this.lv.getRefreshableView().setSwipeMode(0);
            } else {
                this.lv.getRefreshableView().setSwipeOpenOnLongPress(true);
                this.lv.getRefreshableView().setSwipeMode(3);
                this.lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            closeOpenedItems();
        }
    }

    /**
     * Shows or hides the bottom toolbar; hidden uses GONE, so the list takes the freed space.
     */
    public void displayBottomTools(Boolean display) {
        if (display) {
            bottomTools.setVisibility(View.VISIBLE);
        } else {

            bottomTools.setVisibility(View.GONE);
        }
    }

}
