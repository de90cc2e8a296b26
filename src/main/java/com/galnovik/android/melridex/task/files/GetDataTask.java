/*
 * Loads one page of file entries for the current folder, or for a name search, from the local
 * database through ActionDB and appends them to the activity's CloudFileAdapter. The constructor
 * reads the handler, adapter, sort and order from the context, and the paging values and folder
 * from the Bundle. doInBackground runs the query. onPostExecute checks that the user is still in
 * that folder before adding items, then signals the handler through publishProgress.
 */
package com.galnovik.android.melridex.task.files;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;

import java.util.ArrayList;

public class GetDataTask extends AsyncTask<Boolean,Integer,ArrayList<Details>>{

    private boolean isSearchData = false;
    private int offset=0;
    private int limit=50;
    private Context context;
    private CloudFileAdapter adapter;
    private int sort = 0;
    private int order = 0;
    private boolean aes = false;
    private boolean isBottomRefresh = false;
    private Details currentDetails;
    private Handler mHandler;
    
    /**
     * The context must be a BaseHttpActivity that also implements ListParamsCallback and
     * ListOperateCallback, or a cast throws. Missing Bundle keys give limit 10000, offset 0, no
     * folder and no bottom refresh.
     */
    public GetDataTask(Context context,Bundle bundle){
        this.context = context;
        ListParamsCallback callback = (ListParamsCallback) context;
        BaseHttpActivity activity = (BaseHttpActivity) context;
        ListOperateCallback lcallback = (ListOperateCallback) context;
        this.mHandler = activity.getmHandler();
        this.adapter = (CloudFileAdapter) lcallback.getAdapter();
        this.sort = callback.getSort();
        this.order = callback.getOrder();
        this.limit = bundle.getInt("limit", 10000);
        this.offset = bundle.getInt("offset", 0);
        this.currentDetails = (Details) bundle.getSerializable("detail");
        this.isBottomRefresh = bundle.getBoolean("isBottomRefresh", false);
    }

    private ArrayList<Details> startGetDBLimitHanding() {
        ArrayList<Details> array = new ArrayList<Details>();
        // Skips the query when the adapter holds a partial page, unless this is a bottom refresh.
        // With limit 50, a count of 120 leaves remainder 20 and returns an empty list, while a
        // count of 100 or 0 goes on to the query. limit must be non-zero because it is the
        // divisor.
        if (adapter.getCount() % this.limit > 0 && !this.isBottomRefresh) {
            return array;
        } else {
            if (this.currentDetails==null) {
                return array;
            }
            if (this.isSearchData) {
                // Both branches take their ordering string from MelridexConst.SORTS, indexed by
                // sort and then order. The search matches on the folder's getMsg value; otherwise
                // the folder's children are listed by its ID.
                String sequence = MelridexConst.SORTS[sort][order];
                array = ActionDB.queryFileListByByName(this.context,
                        this.currentDetails.getMsg(), this.currentDetails.isSpecial(), this.offset,
                        this.limit, this.aes, sequence);
            } else {
                String sequence = MelridexConst.SORTS[sort][order];
                array = ActionDB.getFileListByParentID(this.context,
                        this.currentDetails.getID(), this.currentDetails.isSpecial(), this.offset,
                        this.limit, this.aes, sequence);
            }
        }
        return array;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] becomes the message what and values[1] its obj, so each publishProgress call
        // here passes two values.
        mHandler.sendMessage(mHandler.obtainMessage(values[0], values[1]));
        super.onProgressUpdate(values);
    }

    @Override
    protected ArrayList<Details> doInBackground(Boolean... params) {
        // The caller must pass at least one Boolean; true selects the name search.
        isSearchData = params[0];
        ArrayList<Details> arr = startGetDBLimitHanding();
        // offset advances by the rows returned, or by a whole limit when none came back: from
        // offset 0, 30 rows give 30, and no rows with limit 50 give 50.
        offset += arr.size() <= 0 ? limit : arr.size();
        return arr;
    }
    
    @Override
    protected void onPostExecute(ArrayList<Details> result) {
        Details parent = LocalNavigation.getInstance().getCurrentDetails();
        if (currentDetails == null) {
            // nothing was queried: the wait ends as for a finished load
            publishProgress(65537, 0);
            return;
        }
        // When the task's folder is no longer the current navigation folder, nothing is added or
        // published.
        if (currentDetails.getID() == parent.getID()) {

            if (result != null) {
                for (Details item : result) {
                    parent = LocalNavigation.getInstance().getCurrentDetails();
                    // the user has navigated elsewhere; drop this result
                    if (item.getParentID() != parent.getID()) {
                        return;
                    }
                    adapter.add(item);
                }
                // An empty adapter on a normal load publishes only 65538. Otherwise 65537 is
                // published and the code goes on to publish 65538 as well. A null result publishes
                // only 65538.
                if (adapter.getCount() == 0 && !this.isBottomRefresh) {
                    publishProgress(65538,
                            0);
                    return;
                }
                publishProgress(65537, 0);
            }
            this.publishProgress(65538, 0);
            super.onPostExecute(result);
    }
  }
}
