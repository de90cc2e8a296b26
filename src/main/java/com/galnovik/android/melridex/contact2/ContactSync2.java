/*
 * Restores the phone's contacts from a cloud copy and synchronises the two. Restore downloads from
 * a given revision with revert flag 1 and makes the phone mirror the cloud. SyncExecute downloads
 * everything from revision 0, or skips the download, and merges the result with the local change
 * lists kept by ContactChangeListen. Both methods follow the same order. They download, match
 * remote entries to local contacts first by cid and then by vCard hash, write adds, updates and
 * deletes to the contacts database, save ids and versions, and upload a JSON body. Progress goes
 * as Handler messages to the handler held by the ContactStatus singleton, and timer tasks that
 * share timer_count move the bar forward during long writes and uploads.
 */
package com.galnovik.android.melridex.contact2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.contact.ContactStatus;
import com.galnovik.android.melridex.util.FileUtils;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.Base64;
import com.melridex.client.api.Context;
import com.melridex.client.beans.LContact;
import com.melridex.client.beans.LContactCount;
import com.melridex.client.exception.MelridexException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行通讯录同步的逻辑
 */
public class ContactSync2 {
    private static final String TAG = ContactSync2.class.getName();
    
    /**
     * Set only through setmHandler; every send method in this class looks up the handler from
     * ContactStatus instead of reading this field.
     */
    private Handler mHandler;
    
    private int count = 0;
    public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	/**
	 * Shared progress counter. The Timer threads of both Restore and SyncExecute advance it, and
	 * the calling thread resets it to 0 before each timer is scheduled.
	 */
	private int timer_count = 0;
    public ContactSync2() {
    }
    
    
    /**
     * Posts message code 2 with the percentage as a Float; when ContactStatus holds no handler the
     * value is silently dropped.
     */
    public void sendProgress(float visew_pro_val) {
        Handler mHandler = ContactStatus.getInstance().getmHandler();
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(2, Float.valueOf(visew_pro_val));
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Same as sendProgress but with code 97; Restore reports through this method and SyncExecute
     * through sendProgress.
     */
    public void sendRestoreProgress(float visew_pro_val) {
        Handler mHandler = ContactStatus.getInstance().getmHandler();
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(97, Float.valueOf(visew_pro_val));
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Code 102 with a String payload, whereas the permission messages in Restore and SyncExecute
     * send 102 with no object.
     */
    public void sendPer(String mymsg) {
        Handler mHandler = ContactStatus.getInstance().getmHandler();
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(102, mymsg);
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * 恢复通讯录失败时发出
     */
    public void sendFaild() {
        Handler mHandler = ContactStatus.getInstance().getmHandler();
        if (mHandler != null) {
            // This 98 message has no object, while the 98 messages sent from Restore and upload
            // carry Integer 0.
            Message msg = mHandler.obtainMessage(98);
            mHandler.sendMessage(msg);
        }
    }
    
    public void sendEnd() {
        Handler mHandler = ContactStatus.getInstance().getmHandler();
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(100, Integer.valueOf(0));
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * 通讯录恢复
     */
    public boolean Restore(int rev) {
    	// Read permission is checked before anything is downloaded; without it the handler gets a
    	// bare 102 and the method returns false.
    	boolean haspermission = Utils.hasPermission(MelridexContext.cxt, "android.permission.READ_CONTACTS");
    	//没有权限读联系人
    	if(!haspermission){
    		Handler mHandler = ContactStatus.getInstance().getmHandler();
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(102);
                mHandler.sendMessage(msg);
            }
            return false;
    	}
    	
        // This placeholder is replaced by the download; on MelridexException the failure message
        // is sent and nothing local is touched.
        LContact content = new LContact();
        try {
            //下载云端的通讯录,从当前的版本号开始
            content = download(rev, 1);
        } catch (MelridexException e1) {

        	e1.printStackTrace();
        	sendFaild();
        	return false;

        }
        //比较两个通讯录
        List<LContact> contents = content.getContents();
        
        // A null content list is treated as empty, so every local contact survives both matching
        // passes and is queued for deletion at the end.
        if (contents == null) {
            contents = new ArrayList<LContact>();
        }
        //通讯录的临时内容
        List<LContact> contentsTemp = new ArrayList<LContact>(contents);
        // Keyed by local contact id. Matched entries are removed as each pass runs, so whatever
        // remains at the end has no remote counterpart.
        Map<Integer, ContactUtil.ContactInfoAndID> localContacts = ContactUtil
                .getPhoneContactsAndID(this, false);
        List<ContactUtil.ContactInfoAndID> localContactsAdd = new ArrayList<ContactUtil.ContactInfoAndID>();
        List<String> localContactsDel = new ArrayList<String>();
        List<ContactUtil.ContactInfoAndID> localContactsUpdate = new ArrayList<ContactUtil.ContactInfoAndID>();
        List<LContact> newLocalContacts = new ArrayList<LContact>();
        
        //按条目数决定进度更新的间隔
        int countTemp = 0;
        int contentSize = contents.size();
        // A progress message is sent every ruleSize entries, and the value is never 0, so the
        // modulo below is safe; for example 600 entries give ruleSize 10 and 60 messages.
        int ruleSize = 0;
        if (contentSize > 1000) {
            ruleSize = 20;
        } else if (contentSize > 500) {
            ruleSize = 10;
        } else if (contentSize > 100) {
            ruleSize = 5;
        } else {
            ruleSize = 1;
        }
        
        for (; countTemp < contents.size(); countTemp++) {
            LContact contact = (LContact)contents.get(countTemp);
            int cid = contact.getCid();
            int action = contact.getAction();
            //控制进度
            if (countTemp % ruleSize == 0) {
                // This pass covers 20 to 30 percent: entry 300 of 600 gives 300 * 10 / 600 = 5,
                // reported as 25.
                float provalue = countTemp * 10.0F / contentSize;
                sendRestoreProgress(20 + provalue);
            }
            if (localContacts.containsKey(cid)) {
                ContactUtil.ContactInfoAndID infoAndID = localContacts.get(cid);
                // Action 1 marks a cloud entry as deleted, so the local contact with that cid is
                // queued for deletion, and the entry is still kept for upload.
                if (action == 1) {
                    localContactsDel.add(String.valueOf(cid));
                    newLocalContacts.add(contact);
                } else {
                	// A missing hash is computed from the vCard so that the comparison below has
                	// something to compare.
                	if(StringUtils.isEmpty(contact.getVhash())){
            			contact.setVhash(ContactUtil.vcard2Hash(contact.getVcard()));
            		}
                    // When the hashes differ, the local info is replaced by the parsed remote
                    // vCard and queued for a database update. If parsing throws, the old info is
                    // still queued.
                    if (!infoAndID.mContactInfo.toHash().equals(contact.getVhash())) {
                    	
                        try {
                            infoAndID.mContactInfo = ContactUtil.getContact(contact.getVcard());
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        localContactsUpdate.add(infoAndID);
                        newLocalContacts.add(contact);
                    }else{
                    	newLocalContacts.add(contact);
                    }
                }
                
                // Autoboxed Integer key; together with the list removal below this turns both
                // collections into leftovers for the next passes.
                localContacts.remove(cid);// 只剩余本地有远程没有的号码条目
                contentsTemp.remove(contact);// 只剩本地没有远端有的条目
            }
        }
        
        // Second pass: remote entries whose cid matched nothing are matched against the remaining
        // local contacts by vCard hash.
        int conentSize = contentsTemp.size();
        
        int sRuleSize = 0;
        if (conentSize > 1000) {
        	sRuleSize = 20;
        } else if (conentSize > 500) {
        	sRuleSize = 10;
        } else if (conentSize > 100) {
        	sRuleSize = 5;
        } else {
        	sRuleSize = 1;
        }
        countTemp = 0;
        
        // The loop walks a copy because contentsTemp is shrunk inside it; removing from the list
        // being iterated would throw ConcurrentModificationException.
        List<LContact> newconents = new ArrayList<LContact>(contentsTemp);
        for (LContact lcontact : newconents) {
            if (countTemp % sRuleSize == 0) {
                // Covers 30 to 60 percent, scaled by the number of entries left over from the cid
                // pass.
                float provalue = countTemp * 30.0F / conentSize;
                sendRestoreProgress(30 + provalue);
            }
            // Linear scan, so the cost is the remote leftovers times the local leftovers. The
            // first local contact with an equal hash wins.
            for (ContactUtil.ContactInfoAndID contatctInfoAndID : localContacts.values()) {
            	if(StringUtils.isEmpty(lcontact.getVhash())){
        			lcontact.setVhash(ContactUtil.vcard2Hash(lcontact.getVcard()));
        		}
                if (contatctInfoAndID.mContactInfo.toHash().equals(lcontact.getVhash())) {
                    if (lcontact.getAction() == 1) {
                        localContactsDel.add(contatctInfoAndID.ID);
                    }
                    // The cid is overwritten with the local ID, so the removal two lines down uses
                    // the local key. ID and version must parse as integers here.
                    lcontact.setCid(Integer.parseInt(contatctInfoAndID.ID));// 更新成本地的cid值，以便后续按该cid作更新json
                    lcontact.setRev(Integer.parseInt(contatctInfoAndID.version));

                    newLocalContacts.add(lcontact);
                    
                    contentsTemp.remove(lcontact);// 其中为剩余在本地没有在远端的条目
                    localContacts.remove(lcontact.getCid());// 其中为剩余在远端没有在本地的条目
                    // Leaving right away matters: localContacts was just modified, and advancing
                    // its values iterator would throw ConcurrentModificationException.
                    break;
                }
            }
            countTemp++;
        }
        
        // Third pass, 60 to 70 percent: whatever in contentsTemp still has no local match is
        // either a cloud deletion or a contact to insert.
        int local_add_countTemp = 0;
        int local_add_contentSize = contentsTemp.size();
        
        int local_add_ruleSize = 0;
        if (local_add_contentSize > 1000) {
        	local_add_ruleSize = 20;
        } else if (local_add_contentSize > 500) {
        	local_add_ruleSize = 10;
        } else if (local_add_contentSize > 100) {
        	local_add_ruleSize = 5;
        } else {
        	local_add_ruleSize = 1;
        }
        for (LContact lcontact : contentsTemp) {
            if (local_add_countTemp % local_add_ruleSize == 0) {
                float local_add_provalue = local_add_countTemp * 10.0F / local_add_contentSize;
                sendRestoreProgress(60 + local_add_provalue);
            }

            // 下载的本地已经删除联系人
            if (lcontact.getAction() == 1) {
                newLocalContacts.add(lcontact);
                local_add_countTemp++;
                continue;
            } 
            // Ignored entries are neither inserted nor uploaded, and they do not advance
            // local_add_countTemp, so the progress ticks lag behind.
            if(lcontact.getIgnore() == 1){
            	continue;
            }
            // The new local record takes the remote cid as its ID and keeps the remote id. Its ID
            // and version are parsed again when the upload list is built.
            ContactUtil.ContactInfoAndID contatctInfoAndID = new ContactUtil.ContactInfoAndID();
            contatctInfoAndID.ID = String.valueOf(lcontact.getCid());
            contatctInfoAndID.remote_contact_id = lcontact.getRid(); 
            try {
                contatctInfoAndID.mContactInfo = ContactUtil.getContact(lcontact.getVcard());
                Log.d(TAG, "vcard hash1 = " + lcontact.getVhash());
                Log.d(TAG, "vcard hash2 = " + contatctInfoAndID.mContactInfo.toHash());
            } catch (Exception e) {
                e.printStackTrace();
            }
            localContactsAdd.add(contatctInfoAndID);// 本地直接保存到数据库的联系人
            local_add_countTemp++;
        }
        
        // 云端没有的本地联系人全部删除
        for (ContactUtil.ContactInfoAndID contatctInfoAndID : localContacts.values()) {
            localContactsDel.add(contatctInfoAndID.ID);
        }
        
        // 向数据库里插入内容
        int sum = localContactsAdd.size() + localContactsDel.size() + localContactsUpdate.size();
        // Each tick adds 15 to timer_count and reports 70 + 10 * timer_count / sum; with sum 300,
        // the tenth tick reports 70 + 10 * 150 / 300 = 75.
        TimerTask myTimerTask = new TimerTask() {
            public void run() {
                //拿到handler，设置当前progress
                
                if (timer_count < sum) {
                    timer_count += 15;
                    float f = 10.0F * timer_count / sum;
                    sendRestoreProgress(70 + f);
                }
            }
        };
        
        Timer mTimer = new Timer();
        timer_count = 0;
        long sleeptime = 10;
        // The tick interval grows with the workload, from 10 ms for up to 100 operations to 100 ms
        // above 1000.
        if (sum > 1000) {
            sleeptime = 100;
        } else if (sum > 500) {
            sleeptime = 60;
        } else if (sum > 100) {
            sleeptime = 30;
        } else {
            sleeptime = 10;
        }
        // For 15 operations or fewer no task is scheduled. The Timer thread still exists, so both
        // branches below cancel it.
        if (sum > 15) {
            mTimer.schedule(myTimerTask, 0, sleeptime);
        }
        
        // All three writes run even if an earlier one fails; their results are combined only after
        // the permission check.
        boolean update = ContactUtil.updateContactDB(localContactsUpdate);
        boolean insert = ContactUtil.insertContactToDB(localContactsAdd, this);
        // 向数据库里插入内容完成
        boolean delete = ContactUtil.deleteContactsDB(localContactsDel);
        sendRestoreProgress(80);
        if (sum > 15) {
            myTimerTask.cancel();
            mTimer.cancel();
        } else {
            mTimer.cancel();
        }
        
        // 有改动但没有读写联系人的权限
        if ((localContactsUpdate.size() > 0 || localContactsAdd.size() > 0 || localContactsDel.size() > 0)
                && !(haspermission & Utils.hasPermission(MelridexContext.cxt, "android.permission.WRITE_CONTACTS"))) {
            Handler mHandler = ContactStatus.getInstance().getmHandler();
            
            if (mHandler == null) {
                return false;
            }
            Message msg = mHandler.obtainMessage(102);
            mHandler.sendMessage(msg);
            return false;
        }
        
        timer_count = 0;
        boolean isOK = true;
        try {
            // Inserted contacts join the upload list with their parsed ID and version. A
            // NumberFormatException stops the loop and is handled like a failed database write.
            for (ContactUtil.ContactInfoAndID info : localContactsAdd) {
                LContact lcontact = new LContact();
                lcontact.setCid(Integer.parseInt(info.ID));
                lcontact.setRev(Integer.parseInt(info.version));
                lcontact.setVcard(info.mContactInfo.toString());
                lcontact.setRid(info.remote_contact_id);
                newLocalContacts.add(lcontact);
            }
        } catch (NumberFormatException e) {
        	isOK = false;
            e.printStackTrace();
        }
        
        //清除旧有的数据
        ContactChangeListen changeClass = new ContactChangeListen();
        changeClass.addedContacts.clear();
        changeClass.changedContacts.clear();
        changeClass.deletedContacts.clear();
        //保存ids versions
        if (update && insert && delete && isOK) {
            changeClass.saveIdAndVersion(null);
            sendRestoreProgress(90);
            final int u_operateCount = newLocalContacts.size();
            // Each tick adds 20 and reports 90 + 9 * timer_count / u_operateCount, staying below
            // 100; unlike SyncExecute, this timer is scheduled at any size.
            TimerTask u_myTimerTask = new TimerTask() {
                public void run() {
                    //拿到handler，设置当前progress
                    if (timer_count < u_operateCount) {
                        timer_count += 20;
                        float f = 9.0F * timer_count / u_operateCount;
                        sendRestoreProgress(90 + f);
                    }
                }
            };
            Timer u_mTimer = new Timer();
            
            timer_count = 0;
            sleeptime = 10;
            if (u_operateCount > 1000) {
                sleeptime = 100;
            } else if (u_operateCount > 500) {
                sleeptime = 60;
            } else if (u_operateCount > 100) {
                sleeptime = 30;
            } else {
                sleeptime = 10;
            }
            u_mTimer.schedule(u_myTimerTask, 0, sleeptime);
            // Uses the LContact overload, which marks the body with is_revert 1 and updated 0.
            // upload itself sends the 101 or 98 message.
            boolean uploaded = upload(createUploadBody(rev, 0, newLocalContacts));
            u_myTimerTask.cancel();
            u_mTimer.cancel();
            if (!uploaded) {
                return false;
            }
            sendRestoreProgress(100);
        } else {
            // A failed write or parse ends at 90 percent with a 98 message carrying Integer 0.
            sendRestoreProgress(90);
            Handler mHandler = ContactStatus.getInstance().getmHandler();
            if (mHandler == null) {
                return false;
            }
            Message msg = mHandler.obtainMessage(98, Integer.valueOf(0));
            mHandler.sendMessage(msg);
            return false;
        }
        
        // False is returned for a missing read permission, for changes made without write
        // permission, for a failed write or upload (98 sent) or when no handler is registered.
        return true;
    }
    
    /**
     * 通讯录同步.
     * 
     * @param option 为 true 时不下载云端的数据
     */
    public void SyncExecute(boolean option) {
        // With option true this empty LContact is used as it is, so rev is its default and there
        // are no contents; all local contacts then end up in the upload list.
        LContact content = new LContact();
        if (!option) {
            try {
                // Equivalent to download(0, 0): the full cloud set without second-level data.
                content = download();
            } catch (MelridexException e) {
                e.printStackTrace();
                sendFaild();
                return;
            }
        }
        boolean updated = false;
        ContactChangeListen changeClass = new ContactChangeListen();
        Map<Integer, ContactUtil.ContactInfoAndID> localContacts = ContactUtil
                .getPhoneContactsAndID(this,true);
        // The downloaded revision is sent back in the upload body and in every uploaded item.
        int rev = content.getRev();
        List<LContact> contents = content.getContents();
        if (contents == null) {
            contents = new ArrayList<LContact>();
        }
        // Both lists hold local contact ids as strings, so lookups below convert cids with
        // String.valueOf.
        List<String> contactChanged = changeClass.changedContacts;
        List<String> contactDeleted = changeClass.deletedContacts;
        List<ContactUtil.ContactInfoAndID> localContactsAdd = new ArrayList<ContactUtil.ContactInfoAndID>();
        List<String> localContactsDel = new ArrayList<String>();
        List<ContactUtil.ContactInfoAndID> localContactsUpdate = new ArrayList<ContactUtil.ContactInfoAndID>();
        List<ContactUtil.ContactInfoAndID> localContactDeleted = new ArrayList<ContactUtil.ContactInfoAndID>();
        List<ContactUtil.ContactInfoAndID> newLocalContacts = new ArrayList<ContactUtil.ContactInfoAndID>();
        List<LContact> temps = new ArrayList<LContact>();

        int countTemp = 0;
        int contentSize = contents.size();
        int ruleSize = 0;
        if (contentSize > 1000) {
            ruleSize = 20;
            
        } else if (contentSize > 500) {
            ruleSize = 10;
        } else if (contentSize > 100) {
            ruleSize = 5;
        } else {
            ruleSize = 1;
        }


        for (; countTemp < contents.size(); countTemp++) {
            LContact contact = contents.get(countTemp);
            int cid = contact.getCid();
            int rid = contact.getRid();
            int ignore = contact.getIgnore();
            if (countTemp % ruleSize == 0) {
                float provalue = countTemp * 10.0F / contentSize;
                sendProgress(20 + provalue);
            }
            
            // Entries found on both sides are decided in order. A cloud deletion with no local
            // edit deletes locally. A cloud deletion with a local edit re-uploads the local copy
            // with action 0. A changed hash with no local edit applies the cloud vCard with action
            // 2. Anything else uploads the local copy unless ignored.
            if (localContacts.containsKey(cid)) {// 远程和本地都已经有的条目
                ContactUtil.ContactInfoAndID infoAndID = localContacts.get(cid);
                infoAndID.remote_contact_id = rid;
                boolean isLocalchanged = contactChanged.contains(String.valueOf(cid));
                boolean isRemoteChanged = false;
                if(StringUtils.isEmpty(contact.getVhash())){
        			contact.setVhash(ContactUtil.vcard2Hash(contact.getVcard()));
        		}
                if (!infoAndID.mContactInfo.toHash().equals(contact.getVhash())
                      && !isLocalchanged) {// 版本不同且本地没更新
                    isRemoteChanged = true;
                }
                // This branch is checked before the hash comparison, so a cloud deletion wins over
                // a differing hash when there is no local edit; for example, cid 12 with action 1
                // and no entry in changedContacts is deleted.
                if (contact.getAction() == 1 && !isLocalchanged) {// 远端删除且本地没更新
                    infoAndID.action = 1;
                    infoAndID.ignore = contact.getIgnore();
                    localContactDeleted.add(infoAndID);
                    localContactsDel.add(infoAndID.ID);
                } else if (contact.getAction() == 1 && isLocalchanged) {
                    //远端删除了,但是本地也更新了,直接上传,可能会产生重复
                	updated = true;
                    infoAndID.action = 0;
                    infoAndID.remote_contact_id = rid;
                    newLocalContacts.add(infoAndID);                
                } else if (isRemoteChanged && !isLocalchanged) {// 远端更新且本地没更新
                    infoAndID.action = 2;
                    try {
                        infoAndID.mContactInfo = ContactUtil.getContact(contact.getVcard());
                    } catch (Exception e) {
                        MLog.e("Exception", e);
                        e.printStackTrace();
                    }
                    localContactsUpdate.add(infoAndID);
                } else {
                    if (isLocalchanged) {
                        // A local edit sets updated so that the upload body reports 1.
                        updated = true;
                    }
                    if(ignore == 0){
                    	newLocalContacts.add(infoAndID);
                    }
                }
                localContacts.remove(cid);// 只剩余本地有远程没有的号码条目
            } else {// 远程有，本地没有的条目
                // The cloud has this cid but the phone does not; it is matched by hash in the next
                // pass.
                temps.add(contact);
            }
        }

        // The divisor is the full download size, not the number of unmatched entries. With 100
        // downloaded and 40 unmatched, the last tick reports 30 + 39 * 30 / 100 = 41.7.
        int conentSize = contents.size();
        int sRuleSize = 0;
        if (conentSize > 1000) {
            sRuleSize = 20;
        } else if (conentSize > 500) {
            sRuleSize = 10;
        } else if (conentSize > 100) {
            sRuleSize = 5;
        } else {
            sRuleSize = 1;
        }
        countTemp = 0;
        // newconents is shrunk while temps is iterated, which keeps the loop free of
        // ConcurrentModificationException.
        List<LContact> newconents = new ArrayList<LContact>(temps);
        for (LContact lcontact : temps) {
            if (countTemp % sRuleSize == 0) {
                float provalue = countTemp * 30.0F / conentSize;
                sendProgress(30 + provalue);
            }
            for (ContactUtil.ContactInfoAndID contatctInfoAndID : localContacts.values()) {
            	if(StringUtils.isEmpty(lcontact.getVhash())){
        			lcontact.setVhash(ContactUtil.vcard2Hash(lcontact.getVcard()));
        		}
                // On a hash match the cloud deletion removes the local contact and records it with
                // action 1. Otherwise the local contact only takes the remote id and is uploaded
                // unless ignored.
                if (contatctInfoAndID.mContactInfo.toHash().equals(lcontact.getVhash())) {
                    if (lcontact.getAction() == 1) {
                        localContactsDel.add(contatctInfoAndID.ID);
                        contatctInfoAndID.action = 1;
                        contatctInfoAndID.remote_contact_id = lcontact.getRid();
                        contatctInfoAndID.ignore = lcontact.getIgnore();
                        localContactDeleted.add(contatctInfoAndID);
                    } else {
                        contatctInfoAndID.remote_contact_id = lcontact.getRid();
                        if(lcontact.getIgnore() == 0){
                        	newLocalContacts.add(contatctInfoAndID);
                        }
                    }
                    newconents.remove(lcontact);
                    // The string ID is parsed into an Integer key and must be numeric; the break
                    // below leaves the values iterator before it sees this removal.
                    localContacts.remove(Integer.valueOf(contatctInfoAndID.ID));
                    break;
                }
            }
            countTemp++;
        }
        // temps now holds only entries with no cid or hash match, and newconents is drained in the
        // loop below.
        temps = new ArrayList<LContact>(newconents);
        int local_add_countTemp = 0;
        int local_add_contentSize = newconents.size();
        int local_add_ruleSize = 0;
        if (local_add_contentSize > 1000) {
            local_add_ruleSize = 20;
        } else if (local_add_contentSize > 500) {
            local_add_ruleSize = 10;
        } else if (local_add_contentSize > 100) {
            local_add_ruleSize = 5;
        } else {
            local_add_ruleSize = 1;
        }
        for (LContact lcontact : temps) {
            if (local_add_countTemp % local_add_ruleSize == 0) {
                float local_add_provalue = local_add_countTemp * 10.0F / local_add_contentSize;
                sendProgress(60 + local_add_provalue);
            }

            // The phone deleted this contact itself, so it is not recreated and is reported as a
            // deletion. If the cloud still holds it as live, updated is set.
            if (contactDeleted.contains(String.valueOf(lcontact.getCid()))) {
                ContactUtil.ContactInfoAndID info = new ContactUtil.ContactInfoAndID();
                info.action = 1;
                info.ID = String.valueOf(lcontact.getCid());
                try {
                    info.mContactInfo = ContactUtil.getContact(lcontact.getVcard());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                info.remote_contact_id = lcontact.getRid();
                info.ignore = lcontact.getIgnore();
                localContactDeleted.add(info);//本地本就没有
                if(lcontact.getAction() == 0){
                	updated = true;
                }
            } else if (lcontact.getAction() == 1) {// 下载的本地已经删除联系人
            	
                ContactUtil.ContactInfoAndID info = new ContactUtil.ContactInfoAndID();
                info.action = 1;
                info.remote_contact_id = lcontact.getRid();
                info.ID = String.valueOf(lcontact.getCid());
                try {
                    info.mContactInfo = ContactUtil.getContact(lcontact.getVcard().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(lcontact.getIgnore() == 0){
                	newLocalContacts.add(info);
                }
            } else {
                ContactUtil.ContactInfoAndID info = new ContactUtil.ContactInfoAndID();
                info.remote_contact_id = lcontact.getRid();
                info.ID = String.valueOf(lcontact.getCid());
                try {
                    info.mContactInfo = ContactUtil.getContact(lcontact.getVcard());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                localContactsAdd.add(info);
            }
            newconents.remove(lcontact);
            local_add_countTemp++;
        }
        // Local contacts that matched nothing exist only on the phone; they are uploaded unchanged
        // and set updated.
        newLocalContacts.addAll(localContacts.values());
        if (localContacts.size() > 0) {
            updated = true;
        }
        // 向数据库里插入内容
        final int operateCount = localContactsAdd.size() + localContactsDel.size() + localContactsUpdate.size();
       
        TimerTask myTimerTask = new TimerTask() {
            public void run() {
                //拿到handler，设置当前progress
                if (timer_count < operateCount) {
                    timer_count += 15;
                    float f = 10.0F * timer_count / operateCount;
                    sendProgress(70 + f);
                }
            }
        };
        Timer mTimer = new Timer();
        timer_count = 0;
        long sleeptime = 10;
        if (operateCount > 1000) {
            sleeptime = 100;
        } else if (operateCount > 500) {
            sleeptime = 60;
        } else if (operateCount > 100) {
            sleeptime = 30;
        } else {
            sleeptime = 10;
        }
        if (operateCount > 15) {
            mTimer.schedule(myTimerTask, 0, sleeptime);
        }
        boolean update = ContactUtil.updateContactDB(localContactsUpdate);
        boolean insert = ContactUtil.insertContactToDB(localContactsAdd, this);
        // 向数据库里插入内容完成
        boolean delete = ContactUtil.deleteContactsDB(localContactsDel);
        
        // This permission check runs after the database calls, and the early return cancels the
        // timer itself.
        boolean haspermission = Utils.hasPermission(MelridexContext.cxt, "android.permission.READ_CONTACTS")&&Utils.hasPermission(MelridexContext.cxt, "android.permission.WRITE_CONTACTS");
        //没有通讯录权限,直接返回
        if(!haspermission){
        	Handler mHandler = ContactStatus.getInstance().getmHandler();
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(102);
                mHandler.sendMessage(msg);
            }
            myTimerTask.cancel();
            mTimer.cancel();
            return;
        }
        
        if (operateCount>15) {
            myTimerTask.cancel();
            mTimer.cancel();
        } else {
            mTimer.cancel();
        }

        
        sendProgress(80);

        timer_count = 0;
        boolean isOK = true;
        try {
            // The upload list also gets inserted and updated contacts, plus deletions except those
            // whose ignore is 1.
            newLocalContacts.addAll(localContactsAdd);
            newLocalContacts.addAll(localContactsUpdate);
            for (ContactUtil.ContactInfoAndID lContact : localContactDeleted) {
            	if(lContact.ignore !=1 ){
            		newLocalContacts.add(lContact);
            	}
            }
        } catch (Exception e) {
            isOK = false;
        }
        if (insert && delete && update && isOK) {
            // Ids and versions are saved before the upload starts, so a failed upload happens
            // after they are stored.
            changeClass.saveIdAndVersion(this);
            sendProgress(90);
            final int u_operateCount = newLocalContacts.size();
            TimerTask u_myTimerTask = new TimerTask() {
                public void run() {
                    //拿到handler，设置当前progress
                    if (timer_count < u_operateCount) {
                        timer_count += 20;
                        float f = 9.0F * timer_count / u_operateCount;
                        sendProgress(90 + f);
                    }
                }
            };
            Timer u_mTimer = new Timer();
            timer_count = 0;
            sleeptime = 10;
            if (u_operateCount > 1000) {
                sleeptime = 100;
            } else if (u_operateCount > 500) {
                sleeptime = 60;
            } else if (u_operateCount > 100) {
                sleeptime = 30;
            } else {
                sleeptime = 10;
            }
            // This timer runs only above 20 entries; for smaller lists only the fixed 90 and 100
            // values are reported.
            if (u_operateCount > 20){
                u_mTimer.schedule(u_myTimerTask, 0, sleeptime);
            }
            // updated is sent as 1 when reconciliation found a local edit, a phone-only contact or
            // a locally deleted contact still live in the cloud.
            boolean uploaded = upload(createUploadBody(rev, newLocalContacts, (updated ? 1 : 0)));
            if (u_operateCount > 20){
                u_myTimerTask.cancel();
                u_mTimer.cancel();
            } else {
                u_mTimer.cancel();
            }
            // Failures were already reported inside upload, so the method only returns here.
            if (!uploaded) {
                return;
            }
            sendProgress(100);
            
            try {
                // This half-second pause blocks the calling thread between the 100 percent message
                // and the end message.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            sendEnd();
        } else {
        	// On a failed write the bar is still filled to 100 before the failure message.
        	sendProgress(100);
        	try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            if (ContactStatus.getInstance().getmHandler() != null) {
            	sendFaild();
            }
        }
    }
    
    /**
     * @param rev
     * @param revert 是否下载二级云端的数据 1下载 0 不下载
     * @return 返回远端的数据
     * @throws MelridexException
     */
    public LContact download(int rev, int revert) throws MelridexException {
        // Restore passes its revision with revert 1, and SyncExecute passes 0 and 0.
        LContact retval = MelridexContext.mApi.contacts2Download(rev, revert);
        return retval;
    }
    
    public LContact download() throws MelridexException {
        return download(0, 0);
    }
    
    /**
     * 向云端发送相应联系人的数据
     * 
     * @param body
     */
    public boolean upload(String body) {
        try {
            // The JSON is encoded to bytes in the platform default charset, then Base64 encoded
            // and then URL encoded as UTF-8 for the request.
            String newBody = URLEncoder.encode(Base64.encode(body.getBytes()), "utf-8");
          //写到文件当中
            FileUtils.writeToFile(MelridexContext.cxt.getFilesDir().getPath() + "/uploadstr.txt", body);
            
            LContactCount retval = MelridexContext.mApi.contacts2Upload(newBody);
            Log.d(TAG, "上传通讯录结束 state="+retval.isState());
            // Sends 100 through code 2 whatever the result, including during Restore, which
            // otherwise reports through code 97.
            sendProgress(100);
            if (retval.isState()) {
                int count = retval.getCount();
                Handler mHandler = ContactStatus.getInstance().getmHandler();
                // Returns false when no handler is registered, even though the server accepted the
                // upload.
                if (mHandler == null) {
                    return false;
                }
                Message msg = mHandler.obtainMessage(101, Integer.valueOf(count));
                mHandler.sendMessage(msg);
                return true;
            } else {
                Handler mHandler = ContactStatus.getInstance().getmHandler();
                if (mHandler == null) {
                    return false;
                }
                Message msg = mHandler.obtainMessage(98, Integer.valueOf(0));
                mHandler.sendMessage(msg);
                return false;
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "upload 异常", e);
        } catch (MelridexException e) {
            Log.e(TAG, "upload 异常", e);
        } catch (IOException e) {
            Log.e(TAG, "upload 异常", e);
        }
        // A failed request is reported like a refused upload.
        sendFaild();
        return false;
    }
    
    /**
     * Builds one item per contact with its vCard text, version, local id, remote id, action and
     * the shared top-level rev; a JSONException returns the body built up to that point.
     */
    public String createUploadBody(int rev, List<ContactUtil.ContactInfoAndID> contacts, int updated) {
        JSONObject body = new JSONObject(); 
        JSONArray content = new JSONArray();
        try {
            for (ContactUtil.ContactInfoAndID lContact : contacts) {
                JSONObject item = new JSONObject();
                item.put("vcard", lContact.mContactInfo.toString());
                item.put("client_ver", lContact.version);
                item.put("cid", lContact.ID);
                item.put("rid", lContact.remote_contact_id);
                item.put("rev", rev);
                item.put("action", lContact.action);
                content.put(item);
            }
            
            body.put("rev", rev);
            body.put("updated", updated);
            body.put("contents", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return body.toString();
    }
    
    /**
     * The parameter order differs from the other overload. The list is serialised with the shared
     * Gson instance and parsed back, so item fields follow Gson's mapping of LContact, and
     * is_revert is always 1.
     */
    public String createUploadBody(int rev, int updated, List<LContact> lcontacts) {
        JSONObject body = new JSONObject();
        try {
            body.put("rev", rev);
            body.put("is_revert", 1);
            body.put("updated", updated);
            body.put("contents", new JSONArray(Context.GSON_INSTANCE.toJson(lcontacts)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
