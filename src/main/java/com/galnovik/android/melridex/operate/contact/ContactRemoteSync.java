/*
 * Applies contacts fetched from the server to the device's address book, then refreshes contact
 * photos. getRemoteContact downloads the changes since the stored sync time. syncRemoteContact
 * walks that list and sends live contacts to executeContact. It sends deleted ones to
 * executeDelete directly when this device's raw id is found in the contact's client ids, or
 * otherwise through executeDeleteRemote, which looks the raw id up in the snapshot table. Before
 * deleting, executeDelete can use compare to check whether the local contact still matches the
 * server copy. The add, modify and delete counters and lastTime accumulate across calls, and a
 * progress sink must be set with setPro before a non-empty list is synced.
 */
package com.galnovik.android.melridex.operate.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.util.Log;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.contact.ContactDB;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.api.beans.ClientUID;
import com.melridex.client.api.beans.Contact;
import com.melridex.client.api.io.MelridexInputStream;
import com.melridex.client.exception.MelridexException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * @Description: 将远程联系人同步到本地存储
 */
public class ContactRemoteSync {
    /** max lastTimeStamp */
    private long lastTime = 0;

    /**
     * Defaults to the application-wide context but is replaced by the one passed to the
     * constructor; every content resolver and ContactDB call in this class goes through it.
     */
    private Context cxt = MelridexContext.cxt;

    Integer UPLOAD_LIMIT = 100;

    /**
     * Counters fed by executeContact and executeDelete; nothing in this class resets them except
     * the setters, so callers read them through the getters and reset them between runs.
     */
    Integer addCount = 0;

    Integer deleteCount = 0;

    Integer modifyCount = 0;

    /**
     * Becomes true only after syncRemoteContact has processed a non-empty list, including the
     * photo pass.
     */
    public boolean isSyncRemoteTrue = false;

    /**
     * Progress sink that syncRemoteContact calls directly, so it must be set through setPro before
     * a non-empty list is synced.
     */
    AbstractItemOperate pro;

    /**
     * 远端备份到本地
     * 
     */
    public ContactRemoteSync(Context cxt) {
        this.cxt = cxt;
    }

    /**
     * @Description:返回联系人
     * @return
     */
    public List<Contact> getRemoteContact() {
        // Asks for contacts changed since the last recorded contact sync time, starting at offset
        // 0 and capped at 10000 entries; an API error is logged and yields null, as does a null
        // response.
        Contact retval = null;
        try {
            long syncTime = MelridexContext.mSystemInfo.getSyncContactsTime();
            retval = MelridexContext.mApi.contactsList(0, 10000, syncTime, -1);
        } catch (MelridexException e) {
            MLog.e(getClass().getSimpleName(), "## download contact error ");
            e.printStackTrace();
        }
        return retval == null ? null : retval.getContacts();
    }

    /**
     * @Description:
     * @return 保存成功数
     */
    public int syncRemoteContact(List<Contact> list) throws InterruptedException {
        // Counts every upsert, but counts a delete only when this device's raw id was found in the
        // contact's client ids; a null or empty list returns 0 without touching lastTime or
        // photos.
        int sum = 0;

        if ((list != null) && (list.size() > 0)) {

            Integer totalCount = list.size();

            int percent = 0;

            Integer index = 0;

            for (Contact item : list) {

                index++;

                //进度条
                int val = (int) Math.floor(index * 1000d / (int) totalCount);
                // val is progress in thousandths, so the callback fires only when it rises by at
                // least one step. Example: with 3000 contacts, indexes 1 and 2 give 0 and report
                // nothing, and index 3 gives 1 and reports (3, 3000); with 10 contacts every item
                // reports.
                if (val > percent) {
                    percent = val;
                    pro.onProgress(index, totalCount);
                }

                // With no client ids there is no raw id to use, so a deletion is resolved through
                // the snapshot table by remote id, and any other contact is upserted.
                if ((item.getClientUid() == null) || (item.getClientUid().size() == 0)) {

                    if (item.isDeleted()) {
                        executeDeleteRemote(item);
                    } else {
                        sum++;
                        executeContact(item);
                    }

                    continue;
                }

                int raw_id = 0;
                // Picks the raw id this device registered for the contact by matching client id
                // keys against the device info; 0 after the loop means there is no entry for this
                // device.
                for (ClientUID client : item.getClientUid()) {

                    if (MelridexContext.mSystemInfo.getDeviceInfo().equals(client.getKey())) {

                        raw_id = client.getValue();
                        break;
                    }
                }

                // Without a raw id for this device the handling matches the no-client-id case
                // above; with one, the deletion goes straight to executeDelete and is counted.
                if (raw_id == 0) {

                    if (item.isDeleted()) {
                        executeDeleteRemote(item);
                    } else {
                        sum++;
                        executeContact(item);
                    }

                } else {

                    if (item.isDeleted()) {
                        sum++;
                        executeDelete(raw_id, item);
                    } else {
                        sum++;
                        executeContact(item);
                    }
                }

            }

            if (list.size() > 0) {

                // The last element's updatedAt is taken as the newest change, and lastTime only
                // moves forward. Example: lastTime 500 with a last item at 480 leaves lastTime at
                // 500.
                long newTime = list.get(list.size() - 1).getUpdatedAt();

                if (newTime > lastTime) {
                    lastTime = newTime;
                }
            }

            /**
            * 联系人远程图片更新
            */
            Vector<HashMap<String, String>> photo_list = ContactDB.getSnapContactPhoto(cxt);

            photo_list.size();

            // Second pass over every snapshot photo row, not only the contacts in list. A row
            // whose stored hash equals the signature of the photo now on the device is skipped;
            // otherwise the photo at its path is downloaded.
            for (HashMap<String, String> item : photo_list) {

                if (item.get("hash") != null) {

                    byte[] photo = ContactDB.getContactPhotoByID(cxt, Integer.valueOf(item.get("local_id")));

                    String hash = Utils.getSignature(photo);
                    if (item.get("hash").equals(hash)) {
                        MLog.d(getClass().getSimpleName(), "## download contact photo raw_id: " +
                                        item.get("raw_id") + " path: " + item.get("path") + " hash success , drop down");
                        continue;
                    }
                }

                byte[] ret = null;

                // Any download or decode failure is logged and leaves ret null, which skips this
                // row without stopping the loop.
                try {
                    ret = getPhoto(item.get("path"));
                } catch (Exception e) {
                    Log.d(ContactRemoteSync.class.getName(), e.getMessage() == null ? "none error message" : e.getMessage(),
                                    e.getCause());
                }

                if (ret == null) {
                    MLog.d(getClass().getSimpleName(), "## download contact photo raw_id: " +
                                    item.get("raw_id") + " path: " + item.get("path") + " error , this has photo");
                    continue;
                }

                // All existing photo rows of the raw contact are removed before the insert, so the
                // contact ends up with one photo row holding the downloaded bytes.
                cxt.getContentResolver().delete(
                                ContactsContract.Data.CONTENT_URI,
                                "raw_contact_id=? AND mimetype=?",
                                new String[] {String.valueOf(item.get("raw_id")),
                                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE});

                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.Photo.RAW_CONTACT_ID, item.get("raw_id"));
                values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, ret);
                values.put(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                cxt.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                // Runs after the insert because adding a data row raises the raw contact's
                // VERSION, which executeDelete compares with the snapshot's version.
                ContactDB.updateContactVersion(cxt, Integer.valueOf(item.get("local_id")), Integer.valueOf(item.get("raw_id")));
            }

            photo_list.clear();

            isSyncRemoteTrue = true;

            return sum;
        } else {
            return sum;
        }

    }

    /**
     * Photos larger than 128 KB (131072 bytes) are downsampled. The scale doubles while
     * both sides exceed 96. Example: 800x600 becomes 400x300, then 200x150, then 100x75, so
     * inSampleSize is 8.
     */
    private byte[] getPhoto(String str) throws IllegalStateException, MelridexException, IOException {
        byte[] ret = null;
        MelridexInputStream in = null;
        try {
            in = MelridexContext.mApi.getContactPhotoStream(str);
            
            // The whole photo is read first, so its real size decides whether it is downsampled.
            ret = StringUtils.inputStreamToByte(in);
            // Payloads of 131072 bytes or less are returned exactly as downloaded, without any
            // decoding.
            if (ret != null && ret.length > 1024 * 128) {
                // 大图先读出字节，再按96像素缩小采样
                BitmapFactory.Options o = new BitmapFactory.Options();
                // This first decode only fills in the dimensions, so no pixel memory is allocated
                // for the full-size image.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new ByteArrayInputStream(ret), null, o);
                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                int scale = 1;
                while (true) {
                    if (width_tmp > 96 && height_tmp > 96) {
                        width_tmp /= 2;
                        height_tmp /= 2;
                        scale *= 2;
                    } else {
                        break;
                    }
                }
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(ret), null, o2);
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 0, bytestream);
                ret = bytestream.toByteArray();
                bytestream.close();
            }
        } catch(IOException e) {
            throw e;
        } finally  {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Upserts a remote contact through ContactDB and bumps one counter from the third element of
     * the returned array: 0 counts as added, 1 as modified and 2 as deleted, while a null result
     * or any other code counts nothing.
     */
    public void executeContact(Contact item) {
        int[] result = ContactDB.updateContactFromRemote(cxt, item);
        if (result != null) {
            if (result[2] == 2) {
                deleteCount++;
            } else if (result[2] == 0) {
                addCount++;
            } else if (result[2] == 1) {
                modifyCount++;
            }
        }
    }

    /**
     * The snapshot row found by remote id supplies the raw id; when no row exists there is nothing
     * local to delete, and nothing is counted.
     */
    public void executeDeleteRemote(Contact item) {
        HashMap<String, Object> spapContact = ContactDB.getSnapContactsByRemoteId(cxt, item.getId());
        if (spapContact != null) {
            Integer raw_id = (Integer) spapContact.get("raw_id");
            executeDelete(raw_id, item);
        }
    }

    /**
     * Deletes the local raw contact only if it exists and its DELETED column is 0. When the
     * snapshot version equals the raw contact's VERSION, the local data is rebuilt and compared
     * with the remote copy, and any difference keeps the contact. Example: snapshot version 4 and
     * device VERSION 4 with a differing mobile number means the contact is kept; with device
     * VERSION 5 the comparison is skipped and the contact is deleted.
     */
    public void executeDelete(Integer raw_id, Contact item) {
        Cursor raws = cxt.getContentResolver()
                        .query(ContactsContract.RawContacts.CONTENT_URI,
                                        null,
                                        "_id =  ?",
                                        new String[] {
                                            String.valueOf(raw_id)
                                        },
                        null);
        if (raws.getCount() > 0) {

            raws.moveToFirst();
            HashMap<String, Object> spapContact = ContactDB.getSnapContactsByRawId(cxt, raw_id);

            if (spapContact != null) {
                String phoneContactVersion = raws.getString(raws.getColumnIndex(ContactsContract.RawContacts.VERSION));
                if (phoneContactVersion.equalsIgnoreCase(spapContact.get("version").toString())) {
                    Contact contact = ContactDB.getContacts(cxt, Long.valueOf(spapContact.get("local_id")
                                    .toString()), Long.valueOf(spapContact.get("raw_id").toString()), null);
                    boolean ret = compare(contact, item);
                    if (!ret) {
                        raws.close();
                        return;
                    }
                }
            }

            Integer deleted = raws.getInt(raws.getColumnIndex(ContactsContract.RawContacts.DELETED));
            if (deleted == 0) {
                deleteCount++;
                ContactDB.deleteContactForRemote(cxt, raw_id);
            }
        }
        // The early return above closes the cursor itself; every other path closes it here.
        raws.close();
    }

    /**
     * Two contacts are equal when first and last names match by StringUtils.stringEquale and the
     * phones agree. The phones agree when both phone sets are absent, or both are present with all
     * six listed numbers equal. One set present and the other absent, or any differing number,
     * gives false.
     */
    public boolean compare(Contact contact, Contact contactRemote) {
        if (StringUtils.stringEquale(contact.getFirstName(), contactRemote.getFirstName())
                        && StringUtils.stringEquale(contact.getLastName(), contactRemote.getLastName())) {
            if ((contact.getPhones() != null) && (contactRemote.getPhones() != null)) {
                if (StringUtils.stringEquale(contact.getPhones().getMain(), contactRemote.getPhones().getMain())
                                && StringUtils.stringEquale(contact.getPhones().getMobile(), contactRemote.getPhones().getMobile())
                                && StringUtils.stringEquale(contact.getPhones().getHome(), contactRemote.getPhones().getHome())
                                && StringUtils.stringEquale(contact.getPhones().getWork(), contactRemote.getPhones().getWork())
                                && StringUtils.stringEquale(contact.getPhones().getHomeFax(), contactRemote.getPhones().getHomeFax())
                                && StringUtils.stringEquale(contact.getPhones().getOther(), contactRemote.getPhones().getOther())) {
                    return true;
                }
            } else if (((contact.getPhones() == null) && (contactRemote.getPhones() == null))
                            || ((contact.getPhones() != null) && (contactRemote.getPhones() != null))) {
                return true;
            }
        }

        return false;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public Integer getAddCount() {
        return addCount;
    }

    public void setAddCount(Integer addCount) {
        this.addCount = addCount;
    }

    public Integer getDeleteCount() {
        return deleteCount;
    }

    public void setDeleteCount(Integer deleteCount) {
        this.deleteCount = deleteCount;
    }

    public Integer getModifyCount() {
        return modifyCount;
    }

    public void setModifyCount(Integer modifyCount) {
        this.modifyCount = modifyCount;
    }

    public void setPro(AbstractItemOperate pro) {
        this.pro = pro;
    }

    public boolean isSyncRemoteTrue() {
        return isSyncRemoteTrue;
    }

    public void setSyncRemoteTrue(boolean isSyncRemoteTrue) {
        this.isSyncRemoteTrue = isSyncRemoteTrue;
    }

}
