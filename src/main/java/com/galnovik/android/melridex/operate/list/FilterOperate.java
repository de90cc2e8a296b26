/*
 * Builds and runs the file-type filter popup for the cloud file list. initAllPopup inflates the
 * popup, wires its close button and eight filter rows to one shared click listener, and marks the
 * all row selected. It must run before show, showAsDropDown, dismiss or hide, because they all use
 * the popup it creates. A row click clears the list adapter, stores the new filter code here and
 * in the context's list parameters, updates the highlighting and title, then asks the load-data
 * operate from DialogFactory to reload the current folder with that filter and the context's sort
 * and order.
 */
package com.galnovik.android.melridex.operate.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnovik.android.melridex.activity.CloudFileActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.components.FilterComponent;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.runnables.FilterRunnable;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

@SuppressLint("UseSparseArrays")
public class FilterOperate extends AbstractListOperate {

    // 筛选弹出窗口
    private PopupWindow allPopupWindow;
    // 筛选条目的点击监听
    private PopUpItemOnClickListener listener;

    Handler  handler;
    FilterRunnable fRunnable;

    /**
     * Filter code from FilterComponent.getFilterFromId for the last clicked row. It starts at 0
     * and is also read by setFilterItemSelected to choose the activity title.
     */
    private  int filter ;

    Details currentDetails;

    ListParamsCallback listParamsCallback;

    /**
     * The context must implement ListParamsCallback, or the cast at the end throws
     * ClassCastException. The popup is not built here, so initAllPopup has to follow.
     */
    public FilterOperate(Context cxt,ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
        listener = new PopUpItemOnClickListener();
        filter = 0;

        listParamsCallback = (ListParamsCallback) cxt;
    }


    // 初始化全部条目
    public void initAllPopup() {

        allPopupWindow = this.getPopupWindow(R.layout.lw_popup_cloud_all, false);
        View view = allPopupWindow.getContentView();
        View quit = view.findViewById(R.id.lw_btn_quit);
        if (null != quit) {
            quit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    allPopupWindow.dismiss();
                }
            });
        }

        int[] items = new int[] {
                R.id.pop_item_all,
                R.id.pop_item_application,
                R.id.pop_item_archive,
                R.id.pop_item_document,
                R.id.pop_item_favorite,
                R.id.pop_item_image,
                R.id.pop_item_music,
                R.id.pop_item_video
        };

        // Marks the all row selected at start; the title set inside uses filter, which is still 0
        // from the constructor.
        setFilterItemSelected(R.id.pop_item_all);
        // Every row shares the one listener, which tells rows apart by view ID, so each ID must
        // exist in the layout or findViewById returns null here.
        for(int i=0;i<items.length;i++) {
            View item =  view.findViewById(items[i]);
            item.setOnClickListener(listener);
        }

    }

    /**
     * Creates a focusable, outside-touchable popup over the hosting activity's parent, with a
     * toast animation and a transparent background; wrapContent picks -2 over -1 for both sizes.
     */
    private PopupWindow getPopupWindow(int layoutId, Boolean wrapContent) {
        PopupWindow popupWindow = new PopupWindow(getActivity().getParent());
        // 设置布局文件
        View view = getActivity().getLayoutInflater().inflate(layoutId, null);
        popupWindow.setContentView(view);

        // -1 为铺满，-2 为包裹内容
        int i = -1;
        if (wrapContent) {
            i = -2;
        }
        popupWindow.setWidth(i);
        popupWindow.setHeight(i);
        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        // 设置外部可点击
        popupWindow.setOutsideTouchable(true);
        // 设置弹出窗口动画
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        // 背景设置成透明
        ColorDrawable dw = new ColorDrawable(0x0000000);
        popupWindow.setBackgroundDrawable(dw);

        return popupWindow;
    }

    private class PopUpItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only the eight filter rows reload the list; any other view routed here just closes
            // the popup at the end.
            if (id == R.id.pop_item_all || id == R.id.pop_item_application
                    || id == R.id.pop_item_archive
                    || id == R.id.pop_item_document
                    || id == R.id.pop_item_favorite
                    || id == R.id.pop_item_image
                    || id == R.id.pop_item_music
                    || id == R.id.pop_item_video) {

                ((CloudFileAdapter) getAdapter()).clear();

                // The adapter is emptied before the new filter is applied, so the reload starts
                // from an empty list.
                filter = FilterComponent.getFilterFromId(v.getId());

                // Must follow the assignment above, because the title chosen inside
                // setFilterItemSelected reads the filter field.
                setFilterItemSelected(id);

                listParamsCallback.setFilter(filter);

                // The all row sets action 8 and each specific type sets action 29 on the shared
                // list parameters before loading.
                if (id == R.id.pop_item_all) {
                    listParamsCallback.setAction(8);
                } else {
                    listParamsCallback.setAction(29);
                }

                // The folder to reload comes from the LocalNavigation singleton, not from this
                // class's currentDetails field.
                Details details = LocalNavigation.getInstance().getCurrentDetails();

                Log.e("this",filter + "  " +listParamsCallback.getSort() + "  " +listParamsCallback.getOrder());


                // The reload goes through the load-data operate, so this class's onResponse never
                // sees its result.
                DialogFactory.getInstance().getLoadDataOperate()
                        .setCurrentDetails(details)
                            .startLoadData(filter,
                                    listParamsCallback.getSort(),listParamsCallback.getOrder());


            }

            hide();
        }
    }

    // 设置标识的选中
    private void setFilterItemSelected(int id) {

        // Clears selection on all eight rows and selects only the row whose ID matches; an ID
        // outside the set leaves none selected.
        View view = allPopupWindow.getContentView();
        int[] items = new int[] {
                R.id.pop_item_all,
                R.id.pop_item_application,
                R.id.pop_item_archive,
                R.id.pop_item_document,
                R.id.pop_item_favorite,
                R.id.pop_item_image,
                R.id.pop_item_music,
                R.id.pop_item_video
        };
        for(int i=0;i<items.length;i++) {
            ViewGroup vg = (ViewGroup) view.findViewById(items[i]);
            vg.setSelected(false);

            if (items[i] == id) {
                vg.setSelected(true);
            }
        }
        // 设置标题
        if (cxt instanceof CloudFileActivity) {
            // The title is set only when the context is a CloudFileActivity, and it follows the
            // filter field rather than the id argument.
            HeadBar bar = (HeadBar)getActivity().findViewById(R.id.lw_headbar);
            ((CloudFileActivity) CloudFileActivity.class.cast(cxt)).setCenterTitleByFilter(filter);
        }
    }

    public void showAsDropDown(View view) {

        allPopupWindow.showAsDropDown(view);
    }

    /**
     * Requires the context to be a CloudFileActivity; the popup is centred over its list view lv.
     */
    public void show() {
        CloudFileActivity cloudFileActivity = CloudFileActivity.class.cast(cxt);

        allPopupWindow.showAtLocation(cloudFileActivity.lv, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        allPopupWindow.dismiss();
    }

    /**
     * Unlike dismiss, checks isShowing first, so it does nothing when the popup is already closed.
     */
    private void hide() {
        if (allPopupWindow.isShowing()) {
            allPopupWindow.dismiss();
        }
    }

    /**
     * Empty because this operate issues no requests of its own.
     */
    @Override
    public void onResponse(int reqID, Bundle data, boolean result, String ID, Object resultObj, MelridexServerException se) {
    }



}
