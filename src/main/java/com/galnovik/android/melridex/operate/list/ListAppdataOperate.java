/*
 * Fetches several folders in parallel and fills one pager page with each listing. doListAppdata
 * sets a pending counter to the number of folders and queues one ListFileRunnable per folder.
 * onResponse hands every reply to onListFileCompleted, which decrements the counter, puts a
 * successful listing into the page chosen from the reply's file name, and tells the context to
 * refresh once the counter reaches zero.
 */
package com.galnovik.android.melridex.operate.list;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.adapter.NewsAdapter;
import com.galnovik.android.melridex.adapter.NewsPagerAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.interf.EntryAppdataCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.ListFileRunnable;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.common.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

public class ListAppdataOperate extends AbstractListOperate {

    /** 尚未返回的请求数 */
    private int reqCount = 0;

    private boolean updated = false;

    private  EntryAppdataCallback appdataCallback;

    private  NewsPagerAdapter adapter;

    /**
     * The context must implement EntryAppdataCallback and return a NewsPagerAdapter, or these
     * casts throw ClassCastException.
     */
    public ListAppdataOperate(Context cxt,BaseOperate callback) {
        this.cxt = cxt;
        appdataCallback = (EntryAppdataCallback) cxt;
        adapter = (NewsPagerAdapter) appdataCallback.getAdapter();
    }

    public void doListAppdata(List<Details> lists) {

        if ( null != lists) {

            // An empty list sets the counter to 0 and sends nothing, so notifyView is never
            // reached in that case.
            reqCount = lists.size();

            for(Details details : lists) {
                // Each folder gets a fresh bundle and runnable, so concurrent requests do not
                // share data.
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", details);
                ListFileRunnable lRunnable = new ListFileRunnable(
                        bundle, getOperationListener());
                MelridexContext.application.request(lRunnable);
            }
        }

    }

    @Override
    public void onResponse(int reqID, Bundle data, boolean result, String ID,
                           Object resultObj, MelridexServerException se) {
        onListFileCompleted(result, data, resultObj, se);
    }

    public void onListFileCompleted(boolean result, Bundle data,
                                     Object resultObj, MelridexServerException se) {

        // Counts down on every reply, failed or not, so a failed folder still lets the final
        // notify happen.
        reqCount --;
        if (result && resultObj != null) {
            if (resultObj == null) {
                return;
            }

            Entry ret = (Entry) resultObj;
            List<Entry> list = ret.getContents();
            List<Details> details = new ArrayList<Details>();
            for(Entry entry : list) {
                Details d = new Details(entry);
                details.add(d);
            }


            // The page index is the type flag of the trimmed folder name minus one: flag 1 fills
            // page 0, flag 3 fills page 2.
            int postion = Utils.type2Flag(ret.fileName().trim());

            NewsAdapter news = adapter.getItem(postion-1);

            news.setDatas(details);
            //通知信息更新
            news.notifyDataSetChanged();

        }

        if(reqCount <= 0) {
            //通知
            appdataCallback.notifyView();
        }
    }


}
