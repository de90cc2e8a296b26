/*
 * Compares one page of device contacts, chosen by contactLimit and contactOffset, with snapshots
 * in the local database to find contacts to add, modify or delete remotely. compare builds a map
 * of raw-contact data by contact id, then walks the contacts. Known ids whose raw version differs
 * from the snapshot become status-1 entries, unknown ids become status-0 entries, and snapshots
 * never matched become remote ids to delete. Results are read through contactsUpload,
 * contactsDelete and the counters. setPro must be called before compare because progress is
 * reported through it.
 */
package com.galnovik.android.melridex.operate.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.contact.ContactDB;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.operate.contact.bean.ContactSnapBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactCompare {

	public Integer contactLimit = 100;// 人数
	public Integer contactOffset = 0;// 偏移量
	public Integer addCount = 0;
	public Integer modifyCount = 0;
	public Integer deleteCount = 0;
	public Integer totalCount = 0;//通信录总数
	public Integer snapCount = 0;//快照列表总数
	/**
	 * Keyed by local contact id; iteration follows the cursor's id order.
	 */
	LinkedHashMap<Integer, ContactSnapBean> listContacts = new LinkedHashMap<Integer, ContactSnapBean>();
	/**
	 * Holds remote ids, taken from index 2 of each leftover snapshot list.
	 */
	List<Integer> localDeleteContacts = new ArrayList<Integer>();

	Context cxt;

	AbstractItemOperate pro;

	public ContactCompare(Context cxt, Integer contactLimit,
			Integer contactOffset) {
		this.cxt = cxt;
		if (contactLimit != null) {
			this.contactLimit = contactLimit;
		}
		if (contactOffset != null) {
			this.contactOffset = contactOffset;
		}
	}
	
	 public void setPro(AbstractItemOperate pro){
		  this.pro = pro;
	  }

	public void compare() {
		listContacts.clear();
		localDeleteContacts.clear();
		// LIMIT and OFFSET are appended to the sort clause so that only one page is read. With
		// limit 100 and offset 200, rows 201 to 300 are read in id order.
		Cursor cursor = cxt.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI,
				null,
				null,
				null,
				"_id COLLATE LOCALIZED ASC " + "LIMIT " + contactLimit
						+ " " + "OFFSET " + contactOffset);
		try {
			// 取得联系人总数量 大容量 分批导入

			totalCount = cursor.getCount();
			if (totalCount == 0) {// 联系人被清空了
				// No rows clears the whole snapshot table and resets the sync time to 0. The early
				// return skips the final 100% progress call.
				ContactDB.clearSpapContact(cxt);
				MelridexContext.mSystemInfo.setSyncContactsTime(0L);
				return;
			}
			Integer pos = 0;
			Integer contactId = 0;

			if (cursor.moveToFirst()) {
				// 获取用户的所有raw联系人
				LinkedHashMap<Integer, Integer[]> rawsContact = getRawsContact();
				// 获取本地数据库里所有快照
				HashMap<Integer, List<Integer>> snapContacts = ContactDB
						.getSnapContactsRange(cxt, 0, 30000);// 分段获取
				snapCount = snapContacts.size();
				do {
					// 获取联系人ID
					int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
					contactId = cursor.getInt(idColumn);
					if (snapContacts.containsKey(contactId)) {
						// 本地快照存在 只需要判定版本
						ContactSnapBean contactSpan = compareVersion(
								contactId, snapContacts.get(contactId),
								rawsContact);

						if (contactSpan != null) {
							listContacts.put(contactId, contactSpan);
							modifyCount++;
						}
						// Removing matched ids leaves only snapshots with no current contact,
						// which the loop after the cursor counts as deletions.
						snapContacts.remove(contactId);
					} else {
						// 本地快照不存在 需要新添加 需要在Hash中新增

						ContactSnapBean contactSpan = createContactSnapContact(
								contactId, rawsContact);
						if (contactSpan != null) {
							listContacts.put(contactId, contactSpan);
							addCount++;
						}
					}
					pos++;

					// Reports progress once per row, out of the row count of this page.
					pro.onProgress(pos, totalCount);// 更新进度条
					
					try {
						Thread.sleep(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					

				} while (cursor.moveToNext());
				for (Map.Entry<Integer, List<Integer>> entry : snapContacts
						.entrySet()) {// 剩余的快照即本地已删除的联系人
					List<Integer> list = entry.getValue();
					localDeleteContacts.add(list.get(2));// 添加远程ID
					deleteCount++;
				}
				rawsContact.clear();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		// Reached after the loop ends or after a caught exception, but not after the
		// empty-contacts return.
		pro.onProgress(1, 1);// 更新进度条至100%
	}

	public LinkedHashMap<Integer, ContactSnapBean> contactsUpload() {
		return listContacts;
	}

	public List<Integer> contactsDelete() {
		return localDeleteContacts;
	}

	/**
	 * 更新快照数据
	 * 
	 * @param localId
	 * @param snapList
	 * @param rawsContact
	 * @return
	 */
	public ContactSnapBean compareVersion(Integer localId, List<Integer> snapList,
			LinkedHashMap<Integer, Integer[]> rawsContact) {
		ContactSnapBean contactSnapBean = null;
		// Each array is laid out as {contactId, rawId, version}, as built in getRawsContact.
		Integer[] rawContact = rawsContact.get(localId);
		if (rawContact == null) {// 不存在 无法改变本地快照 因为本地可能还 存在 在快照表里遗留了本地的信息
			return contactSnapBean;
		}
		int version = rawContact[2];
		if (version == 0) {// 不存在 无法改变本地快照 因为本地可能还 存在 在快照表里遗留了本地的信息
			return contactSnapBean;
		}
		// Index 3 of the snapshot list is the stored version. For example, raw version 5 against a
		// stored 4 yields a status-1 bean that carries the remote id, while equal versions return
		// null and nothing is counted.
		int intesnap = snapList.get(3);
		if (version != intesnap) {// 已有的快照 版本号对不上
			int rawId = rawContact[1];
			contactSnapBean = new ContactSnapBean();
			contactSnapBean.setLocalId(localId);
			contactSnapBean.setRawId(rawId);
			contactSnapBean.setVersion(version);
			contactSnapBean.setStatus(1);
			contactSnapBean.setRemoteId(snapList.get(2));// 远程ID

		}

		return contactSnapBean;
	}

	/**
	 * 新添加的联系人 在快照数据库已经不存在 需要新添加快照
	 * 
	 * @param localId
	 * @param rawsContact
	 * @return
	 */
	public ContactSnapBean createContactSnapContact(Integer localId,
			LinkedHashMap<Integer, Integer[]> rawsContact) {
		ContactSnapBean contactSnapBean = null;
		Integer[] rawContact = rawsContact.get(localId);
		if (rawContact == null) {// 不存在 无法改变本地快照 因为本地可能还 存在 在快照表里遗留了本地的信息
			return contactSnapBean;
		} else {
			int version = rawContact[2];
			if (version == 0) {// 不存在 无法改变本地快照 因为本地可能还 存在
								// 在快照表里遗留了本地的信息
				return contactSnapBean;
			} else {
				int rawId = rawContact[1];
				contactSnapBean = new ContactSnapBean();
				contactSnapBean.setLocalId(localId);
				contactSnapBean.setRawId(rawId);
				contactSnapBean.setVersion(version);
				// Status 0 marks a new contact, so no remote id is set.
				contactSnapBean.setStatus(0);
			}
		}

		return contactSnapBean;
	}

	public Integer getAddCount() {
		return addCount;
	}

	public void setAddCount(Integer addCount) {
		this.addCount = addCount;
	}

	public Integer getModifyCount() {
		return modifyCount;
	}

	public void setModifyCount(Integer modifyCount) {
		this.modifyCount = modifyCount;
	}

	public Integer getDeleteCount() {
		return deleteCount;
	}

	public void setDeleteCount(Integer deleteCount) {
		this.deleteCount = deleteCount;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getSnapCount() {
		return snapCount;
	}

	public void setSnapCount(Integer snapCount) {
		this.snapCount = snapCount;
	}

	/**
	 * 获取通信录版本
	 */
	public void getVersion() {
		// 查询联系人数据
		String[] projection = { ContactsContract.RawContacts.VERSION };

		Cursor people = cxt.getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI, projection, null,
				null, null);
		String contactId;
		// 循环遍历
		while (people.moveToNext()) {
			contactId = people.getString(people
					.getColumnIndex(ContactsContract.RawContacts.VERSION));
		}
		if (!people.isClosed()) {
			people.close();
		}
	}

	/**
	 * 获取所有raw联系人
	 */
	public LinkedHashMap<Integer, Integer[]> getRawsContact() {
		LinkedHashMap<Integer, Integer[]> hashMap = new LinkedHashMap<Integer, Integer[]>();
		// Reads the same LIMIT and OFFSET page, but over raw contacts that have a contact id
		// greater than 0.
		Cursor cursor = cxt.getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI, null,
				ContactsContract.RawContacts.CONTACT_ID + " >  ?", new String[] { "0" },
				"_id COLLATE LOCALIZED ASC " + "LIMIT " + contactLimit + " "
						+ "OFFSET " + contactOffset);

		while (cursor.moveToNext()) {

			int version = cursor.getInt(cursor
					.getColumnIndex(ContactsContract.RawContacts.VERSION));
			int rawId = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
			int contactId = cursor.getInt(cursor
					.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
			Integer[] contact = new Integer[] { contactId, rawId, version };

			// Keys by contact id. When one contact has several raw contacts, later rows overwrite
			// earlier ones, so only the last raw id and version remain.
			hashMap.put(contactId, contact);
		}
		cursor.close();

		return hashMap;
	}

}
