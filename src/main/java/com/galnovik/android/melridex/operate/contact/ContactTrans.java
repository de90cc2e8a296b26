/*
 * Sends local contact changes to the server and records the results in the snapshot table. The map
 * form of uploadContact loads each contact from ContactDB, sets its remote id and passes parallel
 * contact and snapshot lists to the list form. The list form uploads them in one call, pairs the
 * returned contacts with the snapshots by position, and inserts or updates snapshot rows. Contacts
 * whose photo path is "@" are moved into photoList during that pass, and uploadPhoto must be
 * called afterwards to send those photos. deleteContact removes contacts on the server by remote
 * id, and lastTime records the server updatedAt values returned by these calls.
 */
package com.galnovik.android.melridex.operate.contact;

import android.content.Context;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.contact.ContactDB;
import com.galnovik.android.melridex.operate.contact.bean.ContactBean;
import com.galnovik.android.melridex.operate.contact.bean.ContactSnapBean;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.api.beans.Contact;
import com.melridex.client.exception.MelridexException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 联系人备份
 */
public class ContactTrans {
    public Integer contactLimit = 100;

    public Integer contactOffset = 0;

    /**
     * max lastTimeStamp
     */
    private long lastTime = 0;
    
    /** 需要上传头像联系人的集合 */
    public LinkedHashMap<Long, Contact> photoList = new LinkedHashMap<Long, Contact>();
    
    Context cxt;

    /**
     * 本地联系人添加到服务器
     */
    public ContactTrans(Context cxt) {
        this.cxt = cxt;
    }

    /**
     * 上传联系人到服务器
     * 
     * @Description:
     * @param uploadList 待添加到远端服务器的联系人的结构信息
     * @param listSpanBeans 与uploadList一一对应的联系人快照信息
     */
    public boolean uploadContact(List<Contact> uploadList, List<ContactSnapBean> listSpanBeans) {
        // Null lists fail, an empty snapshot list succeeds with nothing sent, and lists of unequal
        // length fail, because results are matched to snapshots by index.
        if ((uploadList == null) || (listSpanBeans == null)) {
            return false;
        }
        if (listSpanBeans.size() <= 0) {
            return true;
        }
        if (uploadList.size() != listSpanBeans.size()) {
            return false;
        }
        Contact retval = null;
        // An API error and any other exception both abort the whole batch with false, so no
        // snapshot rows are written for it.
        try {
            //进行联系人添加
            Contact contactUpload = new Contact();
            contactUpload.setContacts(uploadList);
            retval = MelridexContext.mApi.contactsUpload(contactUpload);
        } catch (MelridexException e) {
            MLog.e(getClass().getSimpleName(), "## upload contact 0 -- " + uploadList.size() + "error ");
            e.printStackTrace();
            return false;
        } catch (Exception exception) {
            MLog.e(getClass().getSimpleName(), "## upload contact 0 -- " + uploadList.size() + "error ");
            exception.printStackTrace();
            return false;
        }

        // A response without a contact list also counts as failure, and the snapshot table stays
        // unchanged.
        if ((retval == null) || (retval.getContacts() == null)) {
            MLog.w(getClass().getSimpleName(), "## uploadContacts error upload size= " + uploadList.size());
            return false;
        }

        //成功添加的联系人的结构信息
        List<ContactBean> addList = new ArrayList<ContactBean>();
        List<ContactBean> updateList = new ArrayList<ContactBean>();
        // Iterates over the server's result rather than the request, treating result i as the
        // reply to request i. An index past the snapshot list throws inside the try and is
        // skipped, just like a null snapshot.
        for (int i = 0; i < retval.getContacts().size(); i++) {

            // 上传后返回来了的新联系人信息
            Contact retItem = retval.getContacts().get(i);
            // 原先将要添加的联系人信息
            ContactSnapBean contactSnapBean = null;

            try {
                contactSnapBean = listSpanBeans.get(i);

                if (contactSnapBean == null) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }

            // Local id, raw id and version come from the snapshot, while the remote id, names and
            // photo details come from the server's reply.
            long localId = contactSnapBean.getLocalId();

            long rawID = contactSnapBean.getRawId();

            long remoteID = retItem.getId();

            int version = contactSnapBean.getVersion();

            String firstName = retItem.getFirstName();

            String lastName = retItem.getLastName();

            String photoPath = null;

            String photoHash = null;

            if (retItem.getPhoto() != null) {
                photoPath = retItem.getPhoto().getPhoto();
                photoHash = retItem.getPhoto().getHash();
            }

            ContactBean contactBean = new ContactBean();
            contactBean.setFirstName(firstName);
            contactBean.setLastName(lastName);
            contactBean.setLocalId(localId);
            contactBean.setPhotoHash(photoHash);
            contactBean.setPhotoPath(photoPath);
            contactBean.setRawID(rawID);
            contactBean.setRemoteID(remoteID);
            contactBean.setVersion(version);

            // Status 0 rows become new snapshot entries and status 1 rows update existing ones;
            // any other status writes no snapshot but still goes through the photo check.
            if (contactSnapBean.getStatus() == 0) {// 新增
                addList.add(contactBean);
            }
            if (contactSnapBean.getStatus() == 1) {// 更新
                updateList.add(contactBean);
            }

            // 处理头像统一上传
            Contact newContact = uploadList.get(i);
            // The remote id is set before checkPhoto so that a queued contact already carries it;
            // uploadPhoto skips any contact whose id is 0.
            newContact.setId(retItem.getId());
            checkPhoto(localId, newContact);
        }

        // New rows are inserted in one batch, and updates are applied one at a time afterwards.
        if (addList.size() > 0) {
            ContactDB.batchInsertContacts(cxt, addList);
        }

        for (ContactBean contactBean : updateList) {
            ContactDB.updateContact(cxt, contactBean);
        }

        // Only a newer updatedAt raises lastTime.
        if (retval.getUpdatedAt() > lastTime) {
            lastTime = retval.getUpdatedAt();
        }

        return true;

    }

    /**
     * 
     * @Description: uploadMap集合中存放的联系人需要upload到remote server
     * @param uploadMap
     * @return
     */
    public boolean uploadContact(LinkedHashMap<Integer, ContactSnapBean> uploadMap) {
        // Builds the two parallel lists in map iteration order, which LinkedHashMap keeps as
        // insertion order; each key is the local id used to load the contact. An empty map returns
        // true without calling the server.
        List<Contact> listContacts;
        List<ContactSnapBean> listSpanBeans;
        if (uploadMap.size() > 0) {
            listContacts = new ArrayList<Contact>();
            listSpanBeans = new ArrayList<ContactSnapBean>();
            Iterator<Map.Entry<Integer, ContactSnapBean>> iter = uploadMap.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<Integer, ContactSnapBean> entry = iter.next();
                Integer localId = entry.getKey();
                ContactSnapBean contactSnapBean = entry.getValue();

                // 拿到需要上传的联系人
                Contact contact = ContactDB.getContacts(cxt, localId, contactSnapBean.getRawId(), null);
                contact.setId(contactSnapBean.getRemoteId());
                listContacts.add(contact);
                listSpanBeans.add(contactSnapBean);

            }

            return uploadContact(listContacts, listSpanBeans);
        }
        return true;
    }

    /**
     * 处理头像统一上传
     * 
     * @Description:
     * @param localId
     * @param contact
     */
    public void checkPhoto(Long localId, Contact contact) {

        // A photo whose path is exactly "@" is queued under the local id and stripped from the
        // contact object; a second call with the same local id replaces the earlier entry.
        if ((contact.getPhoto() != null) && "@".equals(contact.getPhoto().getPhoto())) {
            photoList.put(localId, contact);
            contact.setPhoto(null);
        }
    }

    /**
     * 
     * @Description: 删除的时候remoteIds组合
     * @param localDeleteContacts
     */
    public boolean deleteContact(List<Integer> localDeleteContacts) {
        // Joins the ids with commas and then drops the trailing one; for example, [12, 40] builds
        // "12,40," and then "12,40". An empty list, a failed response or a stale updatedAt all
        // return true without touching snapshots; only an API exception returns false.
        if (localDeleteContacts.size() > 0) {
            String remoteIds = "";
            for (int i = 0; i < localDeleteContacts.size(); i++) {
                remoteIds += localDeleteContacts.get(i) + ",";
            }
            remoteIds = remoteIds.substring(0, remoteIds.length() - 1);
            if (remoteIds != null) {
                Contact retval = null;
                try {
                    retval = MelridexContext.mApi.contactsDelete(remoteIds);
                } catch (MelridexException e) {
                    e.printStackTrace();
                    return false;
                }
                // On success with a newer or zero updatedAt, the snapshot row for each id is
                // removed and lastTime is set to that updatedAt.
                if (retval != null && retval.isSuccess() && ( retval.getUpdatedAt() >lastTime || retval.getUpdatedAt() == 0)) {
                    //成功删除后 删除csp备份表数据
                    for (Integer remoteId : localDeleteContacts) {
                        ContactDB.deleteSnapContactsRemoteId(cxt,remoteId);
                    }
                    lastTime = retval.getUpdatedAt();
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Sends each queued photo separately and empties the queue at the end whatever each upload's
     * outcome, so a photo that failed is dropped from the queue.
     */
    public void uploadPhoto()
    {
        if (photoList.size() > 0) {
            Iterator<Map.Entry<Long, Contact>> iter1 = photoList.entrySet().iterator();

            while (iter1.hasNext()) {
                Map.Entry<Long, Contact> entry = iter1.next();
                Long localId = entry.getKey();
                Contact contact = entry.getValue();

                //对比文件hash 如果一致 不上传
                HashMap<String, String> tmp = ContactDB.getSnapContactPhotoByID(cxt, localId);

                String hash = tmp.get("hash");
                byte[] photo = ContactDB.getContactPhotoByID(cxt, localId);

                String photoHash = Utils.getSignature(photo);

                // A snapshot hash equal to the signature of the current local photo means the
                // stored hash is already current, so nothing is sent.
                if (hash != null && hash.equals(photoHash)) {
                    MLog.d(getClass().getSimpleName(),"## download contact photo raw_id: " + localId + " hash success , drop down");
                    continue;
                }

                int remoteID = (int) contact.getId();
                // The upload call needs both the remote id and the photo's byte length, so a
                // contact lacking either is logged and skipped.
                if (remoteID == 0 || photo == null) {
                    MLog.w(getClass().getSimpleName(),"## upload contact local_id: " + localId + ""
                                    + " error , this has photo");
                    continue;
                }

                Contact retval = null;

                // The stream wraps the in-memory bytes and is closed in the finally block whether
                // or not the upload throws; an exception skips only this contact.
                InputStream inputStream = new ByteArrayInputStream(photo);
                try {
                    retval = MelridexContext.mApi.putContactPhoto(remoteID, inputStream,photo.length,null);
                } catch (MelridexException e) {
                    MLog.e(getClass().getSimpleName(),"## upload contact photo local_id: " + localId + ""
                                    + " remote_id: " + remoteID + " error ");
                    e.printStackTrace();
                    continue;
                } finally{
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (retval != null && retval.isSuccess()) {

                    if (retval != null && retval.isSuccess() && retval.getUpdatedAt() > lastTime) {
                        lastTime = retval.getUpdatedAt();
                    }

                    // The bean carries only the local id and the signature of the bytes just
                    // uploaded, and ContactDB.updateContact applies them to the snapshot row.
                    ContactBean contactBean = new ContactBean();
                    contactBean.setLocalId(localId);
                    contactBean.setPhotoHash(photoHash);
                    ContactDB.updateContact(cxt, contactBean);

                }

            }
            photoList.clear();
        }
    
    }
    

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
