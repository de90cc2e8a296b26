/*
 * Turns a server listing of entries into folder rows for the move-destination screen. compareData
 * keeps only the directories not already queued in RunningList operations of type 39, saves each
 * to the database through ActionDB and sends the handler a message whose code is the number saved.
 * onPostExecute then adds to the activity's adapter only the rows it does not already hold.
 */
package com.galnovik.android.melridex.task.files;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.activity.CloudMoveFileActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.api.beans.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SetDataMoveTask extends AsyncTask<Object, Object, List<Details>> {

    private CloudMoveFileActivity activity;
    private CloudFileAdapter adapter;
    Handler handler;

    public SetDataMoveTask(CloudMoveFileActivity activity,Handler handler) {
        this.activity = activity;
        this.adapter = this.activity.getAdapter();
        this.handler = handler;
    }
    
    @Override
    protected List<Details> doInBackground(Object... params) {
        // params[0] must be a List<Entry> and params[1] an Integer parent ID; any other shape
        // fails with a cast error before compareData runs.
        @SuppressWarnings("unchecked")
        List<Entry> list = (List<Entry>) params[0];
        int parentID = (Integer) params[1];
        return compareData(list, parentID);
    }

    @Override
    protected void onPostExecute(List<Details> result) {
        // result is never null because compareData always returns its list. A getPosition below 0
        // means the row is not in the adapter yet, so repeated loads don't duplicate rows.
        if (result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                Details d = result.get(i);
                if (adapter.getPosition(d) < 0) {
                    adapter.add(d);
                }
            }
        }
        super.onPostExecute(result);
    }

    private List<Details> compareData(List<Entry> list, int parentID) {
        List<Details> items = new ArrayList<Details>();
        LinkedHashMap<String, Object[]> runningOther = RunningList
                .getInstance().getMultiOtherList();
        Iterator<String> iter = runningOther.keySet().iterator();
        Map<String, Boolean> dirs = new HashMap<String, Boolean>();
        // collect directories that are already queued in running operations of type 39
        while (iter.hasNext()) {
            String key = iter.next();
            Object[] obj = runningOther.get(key);
            // The length check ensures obj[1] exists. Details whose getFileType is 0 are not
            // recorded.
            if (obj.length >= 2
                    && (Integer) obj[0] == 39) {
                Details d = (Details) obj[1];
                if(d.getFileType() != 0){
                    dirs.put(d.getPath(), true);
                }
            }
        }
        try {

            int len = list.size();
            for (int i = 0; i < len; i++) {
                Entry entry = list.get(i);
                // Non-directories are skipped, as are directories whose path was collected above;
                // a null path never matches the second test.
                if (!entry.isDir() ||(entry.getPath() != null && dirs.get(entry.getPath()) != null && dirs.get(entry.getPath())) ) {
                    continue;
                }
                Details additem = new Details(entry);
                additem.setParentID(parentID);
                additem.setStatus(1);

                ActionDB.getThumbnail(activity, additem);
                long id = ActionDB.addOneDetails(activity, additem,false);
                // A non-positive row id is logged and the entry is left out; otherwise the id,
                // cast to int, becomes the row's ID.
                if (id <= 0) {
                    MLog.e(getClass().getSimpleName(), String.format("## save db, details path : %1$s  error !!! ", additem.getPath()));
                } else {
                    additem.setID((int) id);
                    items.add(additem);
                }
            }
            Message message = handler.obtainMessage(items.size());
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
