/*
 * Runs contact work selected by the "action" extra. Action 0 asks the server for contact counts
 * since the stored sync time; action 1 runs a two-way sync. The sync compares local contacts with
 * stored snap data through ContactCompare and pulls remote contacts through ContactRemoteSync when
 * needed. compareData and compare then pair local changes with remote rows, the leftover remote
 * rows are applied locally, and ContactTrans handles deletes, contact uploads and photo uploads.
 * The counters and lastTime are shared fields that run resets and each stage updates, and the
 * newest timestamp seen becomes the saved sync time.
 */
package com.galnovik.android.melridex.runnables;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.contact.ContactDB;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.operate.contact.ContactCompare;
import com.galnovik.android.melridex.operate.contact.ContactRemoteSync;
import com.galnovik.android.melridex.operate.contact.ContactTrans;
import com.galnovik.android.melridex.operate.contact.bean.ContactBean;
import com.galnovik.android.melridex.operate.contact.bean.ContactSnapBean;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.ClientUID;
import com.melridex.client.api.beans.Contact;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsRunnable extends AbstractOperation{

	public static final String DEFAULT_SORT_ORDER = "id DESC";
	private long lastTime=0;
	private Context cxt =MelridexContext.cxt;
	private final Integer UPLOAD_LIMIT = 100;
	/**
	 * These are filled by setData from extras. A remoteCount of 0 clears the snap data, and a
	 * remoteMod above 0 forces a remote pull in syncContacts.
	 */
	private int action ;
	private int localCount,remoteCount,remoteMod ,remotePhoto;
	/**
	 * Remote contacts pulled in syncContacts. compareData removes the entries it pairs with local
	 * changes, so the rest go to syncRemoteContact, and the size at the end of the sync is
	 * reported as the fourth count.
	 */
	List<Contact> remoteContacts;
	/**
	 * These boxed counters are shared across stages. compareData lowers addCount or modifyCount
	 * when a local change already has a live remote match.
	 */
	Integer addCount = 0, deleteCount = 0, modifyCount = 0, totalCount = 0;
	AbstractItemOperate pro;

	public ContactsRunnable(Bundle extras, OperationListener callback,
			AbstractItemOperate pro) {
		super(22, extras, callback);
		setData(extras,pro);
	}

	/**
	 * A missing key reads as 0, so without an "action" extra a run only fetches counts.
	 */
	public void setData(Bundle extras,AbstractItemOperate pro)
	{
		action = extras.getInt("action", 0);
		localCount = extras.getInt("localCount", 0);
		remoteCount = extras.getInt("remoteCount", 0);
		remoteMod = extras.getInt("remoteMod", 0);
		remotePhoto =  extras.getInt("remotePhoto", 0);
		this.pro = pro;
	}

    @Override
	protected void handleOperation() {
    	
    }
    
	/**
	 * The work happens here because handleOperation is empty. Counters and lastTime are reset
	 * first so totals from an earlier run on the same instance don't leak in, and action is
	 * written back into extras before either branch runs.
	 */
	public void run(){
		addCount = 0;
		deleteCount = 0;
		modifyCount = 0;
		totalCount = 0;
		lastTime=0;
		MLog.d(this.getClass().getSimpleName(), "## start contactsStart"+new Date().toString());
		extras.putInt("action", action);
		if(action == 0){
			getContactsCount();
		}else if(action == 1){
			try {
				syncContacts();
				// The payload is {added, modified, deleted, remote rows}. For example, 3 local
				// adds with 1 matched remotely, plus 2 remote adds, gives addCount 2 + 2 = 4.
				int[] counts = new int[]{addCount,modifyCount,deleteCount,0};
				if(remoteContacts != null){
					counts[3] = remoteContacts.size();
					// The list is cleared after it is counted, so the pulled contacts aren't kept
					// between runs.
					remoteContacts.clear();
				}
				sendSuccessMsg("", counts);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag that the catch consumed, then reports a network
				// error.
				Thread.currentThread().interrupt();
				sendExceptionMsg(e, mService.getString(R.string.net_error));
			}
		}
		MLog.d(this.getClass().getSimpleName(), "end contactsStart"+new Date().toString());
	}
	
	/**
	 * Sends the long array returned by contactsCount for the stored sync time as the success
	 * payload. Any exception becomes a net_error message instead.
	 */
	private void getContactsCount() {
    	try {
            /***************get server contacts info****************/
            long[] retval = MelridexContext.mApi.contactsCount(MelridexContext.mSystemInfo.getSyncContactsTime());
			sendSuccessMsg(null, retval);
		} catch (Exception e) {
			e.printStackTrace();
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			MLog.e(this.getClass().getSimpleName(), "## restoreStart is wronging info: "+e.getMessage());
        }
    }
	
	private void syncContacts() throws InterruptedException {
		// Stage tags sent to pro.onMessage, each usually followed by a localized status string.
		// The last tag is also sent after the final step.
		String status[]=new String[]{"LOCAL","PULLCLOUD","SYNCCLOUD","DOROUND","STOPROUND"};
		pro.onMessage(status[0]);
		pro.onMessage(cxt.getString(R.string.lw_contacts_status_local_tip));
		pro.onProgress(0, 1);
		// With no remote contacts reported, the stored snap contacts are cleared and the sync time
		// is zeroed, so the comparison and the remote pull start from nothing.
		if(remoteCount==0){
			ContactDB.clearSpapContact(cxt);
			MelridexContext.mSystemInfo.setSyncContactsTime(0);
		}
		/*******************查询本地删除和修改的数据*********************/
		ContactCompare contactCompare=new ContactCompare(cxt,Integer.MAX_VALUE,0);
		contactCompare.setPro(pro);
		contactCompare.compare();
		LinkedHashMap<Integer, ContactSnapBean> contactsUpload = contactCompare.contactsUpload();
		List<Integer> contactsDelete= contactCompare.contactsDelete();
		pro.onMessage(status[1]);
		// An empty snap store also zeroes the sync time, which makes the remote pull below happen.
		if(contactCompare.getSnapCount()==0){
			MelridexContext.mSystemInfo.setSyncContactsTime(0);
		}
		pro.onMessage(status[3]);
		pro.onMessage(cxt.getString(R.string.lw_contact_down_server)); 
		/******************* since sync time  if there are contants to sync*********************/
		if(remoteMod>0 || contactCompare.getTotalCount() ==0||(MelridexContext.mSystemInfo.getSyncContactsTime()==0)){
			ContactRemoteSync conRemotSync= new ContactRemoteSync(cxt);
			remoteContacts = conRemotSync.getRemoteContact();
		} 
		ContactTrans contactTrans = new ContactTrans(cxt);
		//set Object to remote data
		List<Contact> constacts=new ArrayList<Contact>();
		List<ContactSnapBean> listSpanBeans=new ArrayList<ContactSnapBean>();
		// Fills constacts and listSpanBeans in parallel order with local changes that have no
		// remote match.
		compareData(contactTrans, contactsUpload, constacts, listSpanBeans);
		pro.onMessage(status[4]);
		pro.onMessage(cxt.getString(R.string.lw_contact_compare_server));
		// These sums are added on top of any decrements compareData already made. For example, -1
		// from a matched add plus 3 local adds gives addCount 2.
		addCount+=contactCompare.getAddCount();
		modifyCount+=contactCompare.getModifyCount();
		deleteCount+=contactCompare.getDeleteCount();
		totalCount=contactCompare.getTotalCount();
		/******************* sync time if there are contants *********************/
		if (remoteContacts != null && remoteContacts.size() > 0) {
			ContactRemoteSync conSync = new ContactRemoteSync(cxt);
			conSync.setPro(pro);
			conSync.syncRemoteContact(remoteContacts);
			addCount+=conSync.getAddCount();
			modifyCount+=conSync.getModifyCount();
			deleteCount+=conSync.getDeleteCount();
			if (conSync.isSyncRemoteTrue()) {
				if (conSync.getLastTime() > lastTime) {
					lastTime = conSync.getLastTime();
				}
			}
			if (!conSync.isSyncRemoteTrue()) {
				lastTime = 0;
			}
		}
		pro.onMessage(status[2]);
		pro.onMessage(status[3]);
		pro.onMessage(cxt.getString(R.string.lw_contacts_sync_server));
		/******************* delete local  *********************/
		deleteContactOperate(contactTrans, contactsDelete);
		/******************* 同步通讯录 *********************/
		contactTrans.uploadContact(constacts, listSpanBeans);
		/******************* 同步头像 *********************/
		contactTrans.uploadPhoto();
		// The latest of the matched, remote-sync and upload times is kept. It is saved only when
		// non-zero, so a run that saw no timestamp keeps the old sync time.
		if (contactTrans.getLastTime() > lastTime) {
			lastTime = contactTrans.getLastTime();
		}
		if (lastTime != 0) {
			ContactDB.updateContactsSyncTime(cxt, lastTime);
		}
		pro.onMessage(status[4]);	
		pro.onProgress(1, 1);
	}
	
	 /*********************获取并同步远程数据********************/
	public void compareData(ContactTrans contactTrans,
			LinkedHashMap<Integer, ContactSnapBean> contactsUpload,List<Contact> constacts,List<ContactSnapBean> listSpanBeans) {
		/*****************1 获取本地数据*********************/
		if (contactsUpload.size() > 0 
				|| (remoteContacts != null && remoteContacts.size() > 0)){
			/*****************3 对比数据，获取各支数组数据信息,如果有，去掉远程对比数据*********************/
			Integer index = 0;
			ContactSnapBean contactSnapBean;
			Contact contact;
			Contact sameContact;
			Iterator<Map.Entry<Integer, ContactSnapBean>> iter = contactsUpload.entrySet().iterator();
			while (iter.hasNext()) {
				index = index + 1;
				Map.Entry<Integer, ContactSnapBean> entry = (Map.Entry<Integer, ContactSnapBean>) iter
						.next();
				int localId =  entry.getKey();
				contactSnapBean = (ContactSnapBean) entry.getValue();
				/*****************1.1 get contact*********************/
				contact = ContactDB.getContacts(cxt, localId, contactSnapBean.getRawId(),null );
				contact.setId(contactSnapBean.getRemoteId()); 
				/*****************2 对比数据，获取各支数组数据信息*********************/
				if(remoteContacts != null && remoteContacts.size() > 0 ){
					sameContact = compare(contact);
					if(sameContact != null){
						ContactBean contactBean= new ContactBean();
							/************ set data to local ***********/
							contactBean.setLocalId(contactSnapBean.getLocalId());
							contactBean.setRawID(contactSnapBean.getRawId());
							contactBean.setRemoteID(sameContact.getId());
							contactBean.setFirstName(contact.getFirstName());
							contactBean.setLastName(contact.getLastName());
							contactBean.setVersion(contactSnapBean.getVersion());
							if (sameContact.getPhoto() != null) {
								contactBean.setPhotoPath(sameContact.getPhoto().getPhoto());
								contactBean.setPhotoHash(sameContact.getPhoto().getHash());
							}
						// The match's update time feeds lastTime even when the remote contact is
						// deleted.
						if (sameContact.getUpdatedAt() > lastTime) {
							lastTime = sameContact.getUpdatedAt();
						}
						if( !sameContact.isDeleted() ){
							ContactDB.comperaInsertContacts(cxt, contactBean);
							remoteContacts.remove(sameContact);
							// Status 0 lowers addCount and status 1 lowers modifyCount; any other
							// status leaves the counters unchanged.
							if(contactSnapBean.getStatus() == 0){
								addCount  = addCount -1;
								
							}else if(contactSnapBean.getStatus() == 1){
								modifyCount = modifyCount -1;
							}
						}
						continue;
					}else{
						MLog.i(contact.getFirstName()+";"+contact.getLastName());
					}
				}
				
				constacts.add(contact);
				listSpanBeans.add(contactSnapBean);
			}
			System.out.println("");
		}
	}

	/**
	 * Scans remoteContacts in order and returns the first entry that either shares the local
	 * contact's positive id or has the same "first;last" name string; it returns null if none
	 * does. For example, a local contact with id 0 named Ann Lee matches the first remote
	 * "Ann;Lee", whatever that entry's id.
	 */
	public Contact compare(Contact contact) {
		StringBuffer idHash = null ,idRemoteHash = null;
		Contact equaleContacts = null;
		for(Contact contactRemote: remoteContacts){
			idHash = new StringBuffer();
			idRemoteHash = new StringBuffer();
			StringUtils.append(idHash, contact.getFirstName());
			StringUtils.append(idHash, ";");
			StringUtils.append(idHash, contact.getLastName());
			
			StringUtils.append(idRemoteHash, contactRemote.getFirstName());
			StringUtils.append(idRemoteHash, ";");
			StringUtils.append(idRemoteHash, contactRemote.getLastName());
			
			if((contact.getId() >0) && (contact.getId() == contactRemote.getId())){
				equaleContacts = contactRemote;
				break;
			}
			if(StringUtils.stringEquale(idHash.toString(), idRemoteHash.toString())){
				equaleContacts = contactRemote;
				break;
			}
		} 
		return equaleContacts;
	}
	
	

	/**
	 * Returns the value, cast to int, of the first ClientUID whose key equals this device's info
	 * string. Returns 0 when the list is empty or nothing matches.
	 */
	public int  getLocalId(List<ClientUID> clientUid) {
		int raw_id=0;
		for(ClientUID client : clientUid){
			if(MelridexContext.mSystemInfo.getDeviceInfo().equals(client.getKey())){
				raw_id = (int) client.getValue();
				break;
			}
		}
		return raw_id;
	}
	
	
	public void deleteContactOperate(ContactTrans contactTrans,List<Integer> contactsDelete) {
		contactTrans.deleteContact(contactsDelete);
	}
	
}
