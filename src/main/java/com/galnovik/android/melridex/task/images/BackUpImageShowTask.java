/*
 * Fills the photo backup adapter from a list of server Entry objects on the UI thread.
 * doInBackground only passes its first argument through, so onPostExecute does the work in
 * showList. showList prefers a Details row already stored in ActionDB over one built from the
 * entry. It sends message 1 to mHandler in batches so the view refreshes while items are being
 * added.
 */
package com.galnovik.android.melridex.task.images;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.adapter.PhotoBackUpImageAdapter;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;
import com.melridex.client.api.beans.Entry;

import java.util.List;

public class BackUpImageShowTask extends AsyncTask<List<Entry>, Integer, List<Entry>> {
    Context cxt;
    PhotoBackUpImageAdapter adapter;
    Handler mHandler;
    /**
     * 52 makes showList send a message after every item; 53 makes it send a final message for a
     * partial batch.
     */
    Integer action;
    MyApplication mApplication;
    public BackUpImageShowTask(PhotoBackUpImageAdapter adapter, Context cxt,Handler handler,Integer action) {
        this.cxt = cxt;
        this.adapter = adapter;
        this.mHandler = handler;
        this.action = action;
        
    }

    @Override
    protected List<Entry> doInBackground(List<Entry>... params) {
        // Returns null when called with no argument, and showList then does nothing.
        if (params != null && params.length != 0) {
            return params[0];
        }
        return null;
    }

    // The adapter is filled on the UI thread, which also reads it.
    @Override
    protected void onPostExecute(List<Entry> list) {
        // Exceptions from showList are swallowed, leaving the adapter however far it got.
        try {
            showList(list);

        } catch (Exception e) {

        }
    }

    public void showList(List<Entry> lists) {
        Details detailsNew;
        Integer index=0;
        if (adapter != null && lists != null) {
        	adapter.setNotifyOnChange(false);
            adapter.clear();
            for(int i=0;i<lists.size();i++){
            	
            	index++;
            	Entry entry = lists.get(i);
				if (entry.getPath() != null) {
					// The stored row is looked up by the entry's hash.
					Details details = ActionDB.queryFileByPath(cxt,
							entry.getHash());
					adapter.setNotifyOnChange(false);
					if (details != null) {
						// A stored row keeps its thumbnail flag when it is set and otherwise takes
						// the entry's.
						if(!details.isThumbExists())
							details.setThumbExists(entry.isThumbExists());
						adapter.add(details);
					} else {
						detailsNew = new Details(entry);
						adapter.add(detailsNew);

					}
				}else{
					// An entry without a path still takes a slot, as an empty Details.
					detailsNew = new Details();
					adapter.add(detailsNew);
				}
            	// index counts items since the last message. For example, 25 entries with action
            	// 53 send messages after items 10 and 20 and one more for the last 5.
            	if(index>=10||action==52){
            		Message message = mHandler.obtainMessage(1);
                    mHandler.sendMessage(message);
                    index=0;
            	}
            }
            // With any action other than 52 or 53, a trailing batch under 10 items sends no
            // message.
            if(index>0&&action==53){
        		Message message = mHandler.obtainMessage(1);
                mHandler.sendMessage(message);
        	}
        }

    }

}
