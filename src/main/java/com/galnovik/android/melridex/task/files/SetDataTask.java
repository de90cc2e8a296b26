/*
 * Reconciles a folder's cached Details rows, held in the adapter, with a fresh list of server
 * Entry objects. doInBackground runs compareData on a worker thread. compareData sorts rows into
 * the add, mod, del and change lists, writes those changes through ActionDB, and returns whether
 * anything was added, modified or deleted. On the UI thread, onPostExecute applies add and del to
 * the adapter through setdata when that result is true. It re-sorts the adapter with a
 * DetailsComparator built from order and sort in every case. Handler messages with code 65537
 * report progress, with argument 1 after the background pass and 0 after the adapter is updated.
 */
package com.galnovik.android.melridex.task.files;

import android.os.AsyncTask;
import android.os.Handler;

import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.DetailsComparator;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.SetDataTaskAdapter;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.api.beans.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetDataTask extends AsyncTask<Object,Object,Boolean> {
	
	private Handler mHandler;
	
	private SetDataTaskAdapter adapter;
	
	/**
	 * Compared with 23 in compareData to decide whether a matched row with status above 1 is reset
	 * to status 1.
	 */
	private int action;
	
	/**
	 * order and sort are passed to DetailsComparator.setMode and setSort, both in onPostExecute
	 * and in setdata.
	 */
	private int order = 0;
	
	private int sort = 0;
	
	private int parentID = 0;
	
	/**
	 * Buckets filled by compareData: add holds new rows, mod holds rows updated in place, del
	 * holds rows to drop, and change holds rows whose sort, remark or status changed. They live on
	 * the task instance, which AsyncTask lets execute only once.
	 */
	List<Details> add=new ArrayList<Details>();
	
	List<Details> mod=new ArrayList<Details>();
    
    List<Details> del=new ArrayList<Details>();
    
    List<Details> change=new ArrayList<Details>();
	
	public SetDataTask(Handler handler,SetDataTaskAdapter adapt,int order,int sort){
		mHandler = handler;
		adapter = adapt;
		this.order = order;
		this.sort = sort;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		// params[0] must be the server's List<Entry> and params[1] the folder's parent ID as an
		// Integer; anything else fails the casts.
		List<Entry> list = (List<Entry>) params[0];
        int parentID = (Integer)params[1];
        boolean r = compareData(list,parentID);
        // Sent from the worker thread; onProgressUpdate relays it to mHandler on the UI thread as
        // message 65537 with object 1.
        publishProgress(65537,1);
		return r;
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		mHandler.sendMessage(mHandler.obtainMessage((Integer)values[0],values[1])); 
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
	    // Only a true result, meaning at least one add, mod or del, edits the adapter. A false
	    // result, including an exception inside compareData, goes straight to re-sorting.
	    if(result){
	        setdata(add,del);
	    }	 
		DetailsComparator comparator = new DetailsComparator();
		comparator.setMode(order);
		comparator.setSort(sort);
		adapter.setNotifyOnChange(false);
		adapter.sort(comparator);
		publishProgress(65537,0);
		super.onPostExecute(result);
	}

	private Boolean compareData(List<Entry> list,int parentID){
		this.parentID  = parentID;
		try{
        	// Maps each server path, lowercased, to its index in list so the adapter loop can
        	// match rows case-insensitively. If two entries share a path, the later index wins.
        	HashMap<String,Integer> map = new HashMap<String,Integer>();
        	int i=0;
        	int len = list.size();
        	Entry item ;
        	for (;i<len;i++) {
        		item = list.get(i);
        		map.put(item.getPath().toLowerCase(), i);
        	}
        	Details detail;
        	len = adapter.getCount();
        	for(i=0;i<len;i++){
        		detail = adapter.getItem(i);
        		// Rows with a negative status are neither compared nor deleted.
        		if(detail.getStatus()<0) continue;
        		String keyPath=detail.getPath().toLowerCase();
        		// A local row with no server counterpart is queued for deletion.
        		if(!map.containsKey(keyPath)){
        			del.add(detail);
        		}else{
        			item = list.get(map.get(detail.getPath().toLowerCase()));
        			// Marks the entry as matched; the loop after this one turns every entry
        			// without this marker into a new row.
        			item.setDescription("NOMARL_STATUS");
        			if(item.isDir()){
        				// The server says directory but the local row has file type 0. The old row
        				// gets status 5 and goes to del, and a fresh row built from the entry goes
        				// to add with status 2 under parentID.
        				if(detail.getFileType()==0){        					
        					detail.setStatus(5);
        					
        					Details additem = new Details(item);
                    		additem.setParentID(parentID);
                    		additem.setStatus(2);
            				
            				ActionDB.getThumbnail(MelridexContext.cxt, additem);
            				add.add(additem);
            				
        					del.add(detail);
        					continue;
        				}else{        					
        					// Both sides are directories but the types differ, so the row is
        					// overwritten from the entry, its thumbnail reloaded, and it is queued
        					// in mod with status 3.
        					if(item.getType()!=detail.getFileType()){
        						detail.setValue(item);
        						ActionDB.getThumbnail(MelridexContext.cxt, detail);
        						detail.setStatus(3);
        						mod.add(detail);
        						continue;
        					}
        				}
        			}else{
        				// The server says file but the local row has a positive file type, so the
        				// row is replaced the same way as in the directory case above.
        				if(detail.getFileType()>0){
        					detail.setStatus(5);
        					
        					
        					Details additem = new Details(item);
                    		additem.setParentID(parentID);
                    		additem.setStatus(2);
            				
            				ActionDB.getThumbnail(MelridexContext.cxt, additem);
            				add.add(additem);
            				
        					del.add(detail);
        					continue;
        				}
        				// A content change is a differing hash, or the entry's rev, as a string,
        				// differing from the stored version. The row is refreshed, its download
        				// state cleared, and its cached image removed under the lowercased path.
        				if(!detail.getHash().equals(item.getHash())||!String.valueOf(item.getRev()).equals(detail.getVersion())){
        					detail.setValue(item);
        					detail.setSuccess(false);
        					detail.setObjectPath(null);
        					detail.setThumbnail(detail.getPath());
        					detail.setStatus(3);
        					
        					String key = detail.getPath().toLowerCase();
            				MelridexContext.imageCache.remove(new String(key));
            				mod.add(detail);
            				continue;
        				}
        			}
        			// Rows whose content is unchanged can still go to change. When action is not
        			// 23, a status above 1 is reset to 1 along with the sort. Otherwise only a
        			// differing sort is copied, or failing that a null or differing remark.
        			if(action!=23&&detail.getStatus()>1){
        				detail.setStatus(1);
        				detail.setSort(item.getSort());
						change.add(detail);
        			}else{
        				if(detail.getSort()!=item.getSort()){
        					detail.setSort(item.getSort());
        					change.add(detail);
        				}else{
        					if((detail.getRemark()==null)||(!detail.getRemark().equals(item.getRemark()))){
        						detail.setRemark(item.getRemark());
        						change.add(detail);
        					}
        				}
        			}
        		}
        	}

        	// Entries never matched to a local row become new rows with status 2.
        	for (Entry entry : list) {
        		if("NOMARL_STATUS".equals(entry.getDescription())) continue;
        		Details additem = new Details(entry);
        		additem.setParentID(parentID);
        		additem.setStatus(2);
				
				ActionDB.getThumbnail(MelridexContext.cxt, additem);
				add.add(additem);
			}
        	if(change.size()>0){
				ActionDB.updateToDetails(MelridexContext.cxt, change,1);
        	}
        	// After this loop len is the adapter count minus the number of deletions. For example,
        	// 5 rows with 2 deleted leave len 3, so the duplicate scan below checks positions 0 to
        	// 2.
        	for (Details details : del) {
				ActionDB.delToDetails(MelridexContext.cxt, details);
				len--;
			}
        	// count caps that scan at the adapter's last index.
        	int count=adapter.getCount()-1;
        	List<Details> same=new ArrayList<Details>();
        	
        	for (Details m : add) {
        		// With len at 0 no adapter rows are scanned, so every row in add is kept.
        		if(len==0) break;
        		for(i=0;(i<len)&&(i<=count);i++){
        			if(!del.contains(adapter.getItem(i))&&adapter.getItem(i).getPath().toLowerCase().equals(m.getPath().toLowerCase())){
        				// 目录中和服务器返回的文件目录重复,位置记录一下,在add中删除掉,如果不删除掉,后面add
        				// 会有重复记录！
        				MLog.e(getClass().getSimpleName(), String.format("## here same details path : %1$s  error !!! ",m.getPath()));
        				same.add(m);
        				break;
        			}
                }
			}
        	// 和目录有重复的必须在这里删除,否则保存数据库里重复！
        	add.removeAll(same);

        	// Whether the current navigation folder is special is passed to every insert.
        	boolean isSpe = LocalNavigation.getInstance().getCurrentDetails().isSpecial();

        	for (Details m : add) {

        		// Items with parent ID -1 are not saved to the database; setdata still shows them.
        		if (m.getParentID() == -1) {
					continue;

				}

        		// A non-positive return is logged and leaves the row without an ID; a positive one
        		// becomes the row's ID.
        		long id = ActionDB.addOneDetails(MelridexContext.cxt, m, isSpe);
        		if( id <= 0 ){
        			MLog.e(getClass().getSimpleName(), String.format("## save db, details path : %1$s  error !!! ",m.getPath()));
        		}else{
        			m.setID( (int)id);
        		}
			}
 			for (Details details : mod) {
 				ActionDB.updateDetail(MelridexContext.cxt, details,0);
			}
 			
 			map.clear();
 			// True when any row was added, modified or deleted; updates that only touched change
 			// give false.
 			return add.size()+del.size()+mod.size()>0? true:false;
		}catch(Exception e){
		    // Any exception yields false, and database writes already made stay in place.
		    return false;
		}
	}
	/**
	 * Applies del and add to the adapter with notifications off, re-sorts it, then turns
	 * notifications back on so one refresh covers every edit. Finally it posts message 65537 with
	 * object 0.
	 */
	public void setdata(List<Details> add,List<Details> del){
		adapter.setNotifyOnChange(false);
		adapter.remove(del);
		adapter.add(add);
		DetailsComparator comparator = new DetailsComparator();
		comparator.setMode(order);
		comparator.setSort(sort);
		adapter.sort(comparator);
		adapter.setNotifyOnChange(true);
		publishProgress(65537,0);
	}
	
	private String getString(int id){
		return MelridexContext.cxt.getString(id);
	}
	
	
}
