/*
 * Keeps a snapshot of address-book entries in the "contacts" table of the app's SQLite database,
 * with reads, inserts, updates and deletes keyed by local, raw or remote id. Nearly every method
 * opens the database through the static ctx into the inherited db field and closes it before
 * returning. insertContact is the exception: it writes through whatever db is already open, as
 * batchInsertContacts arranges inside one transaction. The methods that touch db are synchronized
 * on the instance, so calls through the singleton cannot overwrite each other's db. A status
 * column holds sync state: updateContactsSync sets every row to 3, comperaContacts rewrites
 * matched rows to 0, 1 or 4, updateContactsSyncToDel turns rows still at 3 into 2, and rows at 2
 * are read by getSnapContactsDel and removed by delContactsByStatus.
 */
package com.galnovik.android.melridex.db.contact;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.EboxDB;
import com.galnovik.android.melridex.operate.contact.bean.ContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class ContactEboxDb extends EboxDB {

	/**
	 * Singleton built lazily by getInstance_2; once it is set, later calls return it unchanged
	 * whatever context they pass.
	 */
	protected static ContactEboxDb sInstance;

	public ContactEboxDb(Context context) {
		super(context);
	}

	/**
	 * Typed as EboxDB but returns the same ContactEboxDb singleton as getInstance_2. Being static,
	 * it hides rather than overrides any static getInstance in EboxDB.
	 */
	public static EboxDB getInstance(Context context) {
		return getInstance_2(context);
	}

	public static ContactEboxDb getInstance_2(Context context){
        if (null == sInstance) {
            // ctx, used by every method to open the database, is assigned only here, on first
            // creation. A later context never replaces it.
            sInstance = new ContactEboxDb(context);
            ctx = context;
        }
        return sInstance;
    }

	/**
	 * 获取本地ID在指定范围内的通讯录快照
	 * 
	 * @param startInteger 起始本地ID(含)
	 * @param endInteger 结束本地ID(含)
	 * @return 以本地ID为键, 值依次为 local id, raw id, remote id, version
	 */
	public synchronized HashMap<Integer, List<Integer>> getSnapContactsRange(Integer startInteger,
			Integer endInteger) {
		// Both bounds are inclusive. For example, 10 and 12 return rows with local ids 10, 11 and
		// 12 if present, each as [local, raw, remote, version].
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		Cursor cur = db.query("contacts", new String[] { "local_id", "raw_id",
				"remote_id", "version" }, "local_id>=? and local_id<=?",
				new String[] { String.valueOf(startInteger),
						String.valueOf(endInteger) }, null, null, null, null);
		HashMap<Integer, List<Integer>> result = new HashMap<Integer, List<Integer>>();
		try {
			// An empty range, or an exception while reading, leaves result as an empty map rather
			// than null.
			int count = cur.getCount();
			if (count > 0) {
				cur.moveToFirst();
				do {
					int localId = cur.getInt(0);
					int rawId = cur.getInt(1);
					int remoteId = cur.getInt(2);
					int version = cur.getInt(3);
					List<Integer> data = new ArrayList<Integer>();
					data.add(localId);
					data.add(rawId);
					data.add(remoteId);
					data.add(version);
					// local_id is the map key, so a duplicate local id would keep only the last
					// row read.
					result.put(localId, data);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!cur.isClosed()) {
				cur.close();
			}
			db.close();
		}
		return result;
	}
	
	/**
	 * 批量插入通讯录条目
	 * 
	 * @param context
	 * @param beans
	 */
	public synchronized void batchInsertContacts(final Context context,
			List<ContactBean> beans) {
		
		// 打开数据库
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		// 开始事务
		db.beginTransaction();
		// Each insertContact call writes through the db opened above, so every row shares one
		// transaction and is committed together by setTransactionSuccessful and endTransaction.
		for (ContactBean bean : beans) {
			long localId = bean.getLocalId();
			long rawId = bean.getRawID();
			long remoteId = bean.getRemoteID();
			int version = bean.getVersion();
			String firstName = bean.getFirstName();
			String lastName = bean.getLastName();
			String path = bean.getPhotoPath();
			String hash = bean.getPhotoHash();
			// Passes status 0, so every batch-inserted row starts at status 0.
			insertContact(localId, rawId, remoteId, firstName, lastName, path, hash, version, 0);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * 根据远程ID查找云端保存的通讯录
	 * 
	 * @param remoteId
	 * @return 未找到时返回null
	 */
	public synchronized HashMap<String, Object> getSnapContactsByRemoteId(
			long remoteId) {
		HashMap<String, Object> result = null;
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		Cursor cur = db
				.query("contacts",
						new String[] { "raw_id", "remote_id", "first_name",
								"last_name", "photo", "version", "status" },
						"remote_id=?", new String[] { String
								.valueOf(remoteId) }, null, null, null);
		try {
			// Only the first matching row is read; further rows with the same remote_id are
			// ignored. With no match, result stays null.
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				int rawId = cur.getInt(0);
				int remoteid = cur.getInt(1);
				String fristName = cur.getString(2);
				String lastName = cur.getString(3);
				String photo = cur.getString(4);
				int version = cur.getInt(5);
				int status = cur.getInt(6);
				result = new HashMap<String, Object>();
				result.put("raw_id", rawId);
				result.put("remote_id", remoteid);
				result.put("first_name", fristName);
				result.put("last_name", lastName);
				result.put("photo", photo);
				result.put("version", version);
				result.put("status", status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!cur.isClosed()) {
				cur.close();
			}
			db.close();
		}
		return result;
	}

	/**
	 * 根据raw id获取通讯录
	 * 
	 * @param rawID
	 * @return 未找到时返回null
	 */
	public synchronized HashMap<String, Object> getSnapContactsByRawId(long rawID) {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		Cursor cur = db.query("contacts", new String[] { "raw_id",
				"remote_id", "first_name", "last_name", "photo", "version",
				"status", "local_id" }, "raw_id=?",
				new String[] { String.valueOf(rawID) }, null, null, null);
		HashMap<String, Object> result = null;
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			// getInt is widened to long, so "raw_id" is boxed as a Long here. The other lookups
			// store it as an Integer, which matters to callers that compare with equals.
			long rawId = cur.getInt(0);
			int remoteId = cur.getInt(1);
			String fristName = cur.getString(2);
			String lastName = cur.getString(3);
			String photo = cur.getString(4);
			int version = cur.getInt(5);
			int status = cur.getInt(6);
			int localId = cur.getInt(7);
			result = new HashMap<String, Object>();
			result.put("raw_id", rawId);
			result.put("remote_id", remoteId);
			result.put("first_name", fristName);
			result.put("last_name", lastName);
			result.put("photo", photo);
			result.put("version", version);
			result.put("status", status);
			result.put("local_id", localId);
		}
		if (!cur.isClosed()) {
			cur.close();
		}
		db.close();
		return result;
	}

	
	/**
	 * 更新云端保存的通讯录条目
	 * 
	 * @param localId 本地ID
	 * @param rawId
	 * @param remoteId
	 * @param fristName
	 * @param lastName
	 * @param photo 头像保存的路径
	 * @param hash 头像文件的Hash
	 * @param version 版本
	 * @param status
	 * @return
	 */
	public synchronized boolean updateContacts(long localId, long rawId, long remoteId, String fristName,
			String lastName, String photo, String hash, int version, int status) {
		// -1 for an id, version or status, and null for a string, means "leave that column
		// unchanged". An empty first or last name is still written here, unlike the int overload
		// below.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		ContentValues cv = new ContentValues();
		//如果rawId有效
		if (rawId != -1)
			cv.put("raw_id", rawId);
		//如果remoteId有效
		if (remoteId != -1)
			cv.put("remote_id", remoteId);
		if (fristName != null)
			cv.put("first_name", fristName);
		if (lastName != null)
			cv.put("last_name", lastName);
		if (photo != null)
			cv.put("photo", photo);
		if (hash != null)
			cv.put("hash", hash);
		if (version != -1)
			cv.put("version", version);
		if (status != -1)
			cv.put("status", status);
		// Returns true only when some row has this local_id. If every argument is a "skip" value,
		// cv is empty.
		int count = db.update("contacts", cv, "local_id=\"" + localId + "\"",
				null);
		db.close();
		return count > 0;
	}

	/**
	 * 根据remote id 删除对应的通讯录条目
	 * @param remoteID 条目的远程ID
	 */
	public synchronized void deleteSnapContactsRemoteId(int remoteID) {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		db.delete("contacts", "remote_id=?", new String[] { String
				.valueOf(remoteID) });
		db.close();
	}

	/**
	 * 插入通讯录条目(使用调用方已打开的数据库)
	 * 
	 * @param localId
	 * @param rawId
	 * @param remoteId
	 * @param fristName
	 * @param lastName
	 * @param photo
	 * @param hash
	 * @param version
	 * @param status
	 * @return 插入成功返回true
	 */
	public synchronized boolean insertContact(long localId, long rawId, long remoteId, String fristName,
			String lastName, String photo, String hash, int version, int status) {
		// Does not open or close the database. It relies on the caller having db open, as
		// batchInsertContacts does.
		ContentValues cv = new ContentValues();
		if (localId != -1)
			cv.put("local_id", localId);
		if (rawId != -1)
			cv.put("raw_id", rawId);
		if (remoteId != -1)
			cv.put("remote_id", remoteId);
		// 如果fristName非空,则把它的值赋值给contentValues的first_name字段,否则赋为""
		if (fristName != null)
			cv.put("first_name", fristName);
		else
			cv.put("first_name", "");
		if (lastName != null)
			cv.put("last_name", lastName);
		else
			cv.put("last_name", "");
		if (photo != null)
			cv.put("photo", photo);
		if (hash != null)
			cv.put("hash", hash);
		if (version != -1)
			cv.put("version", version);
		// status is written unconditionally, so -1 is stored as-is rather than skipped.
		cv.put("status", status);
		// insert returns the new row id, or -1 on failure, so a positive id means success.
		boolean result = db.insert("contacts", null, cv) > 0;
		return result;
	}

	/**
	 * 删除所有标记为已删除(status为2)的通讯录条目
	 */
	public synchronized void delContactsByStatus() {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		// Status 2 is the value updateContactsSyncToDel sets and getSnapContactsDel reads, so this
		// purges exactly those rows.
		db.delete("contacts", "status=?", new String[] { String.valueOf(2) });
		db.close();
	}

	/**
	 * 更新本地通讯录的记录, 空的姓名不会覆盖原值
	 * 
	 * @param localId
	 * @param rawId
	 * @param remoteId
	 * @param fristName
	 * @param lastName
	 * @param photo
	 * @param hash
	 * @param version
	 * @param status
	 * @return
	 */
	public synchronized boolean updateContacts(int localId, int rawId, int remoteId, String fristName,
			String lastName, String photo, String hash, int version, int status) {
		// Same skip rules as the long overload, except that an empty string for a name is also
		// skipped, so a blank name never overwrites a stored one. Java picks this overload only
		// when all id arguments are int.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		ContentValues cv = new ContentValues();

		if (rawId != -1)
			cv.put("raw_id", rawId);
		if (remoteId != -1)
			cv.put("remote_id", remoteId);
		if (fristName != null && !"".equals(fristName))
			cv.put("first_name", fristName);
		if (lastName != null && !"".equals(lastName))
			cv.put("last_name", lastName);
		if (photo != null)
			cv.put("photo", photo);
		if (hash != null)
			cv.put("hash", hash);
		if (version != -1)
			cv.put("version", version);
		if (status != -1)
			cv.put("status", status);
		int id = db.update("contacts", cv, "local_id=\"" + localId + "\"", null);
		if (id > 0) {
			db.close();
			return true;
		}
		db.close();
		return false;
	}

	/**
	 * 根据本地ID和原始ID更新本地通讯录的记录
	 * 
	 * @param newLocalId
	 * @param localId
	 * @param rawId
	 * @param remoteId
	 * @param fristName
	 * @param lastName
	 * @param photo
	 * @param version
	 * @param status
	 * @return boolean
	 */
	public synchronized boolean updateContactByRawID(int newLocalId, int localId,
			int rawId, int remoteId, String fristName, String lastName,
			String photo, int version, int status) {
		boolean bReturn = false;
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		ContentValues cv = new ContentValues();

		// localId selects the row, together with rawId, and newLocalId is the value written. For
		// example, (7, 5, 12, ...) changes local_id 5 with raw_id 12 into local_id 7. raw_id
		// itself is never updated.
		if (localId != -1)
			cv.put("local_id", newLocalId);
		if (remoteId != -1)
			cv.put("remote_id", remoteId);
		if (fristName != null)
			cv.put("first_name", fristName);
		if (lastName != null)
			cv.put("last_name", lastName);
		if (photo != null)
			cv.put("photo", photo);
		if (version != -1)
			cv.put("version", version);
		if (status != -1)
			cv.put("status", status);
		// True only if a row matches both local_id and raw_id.
		bReturn = (db.update("contacts", cv, "local_id =? and raw_id=?",
		new String[] { String.valueOf(localId),
				String.valueOf(rawId) }) > 0);
		db.close();
		return bReturn;
	}

	/**
	 * 插入远程同步的本地通讯录记录
	 * 
	 * @param localId
	 * @param rawId
	 * @param remoteId
	 * @param fristName
	 * @param lastName
	 * @param photo
	 * @param hash
	 * @param version
	 * @param status
	 * @return
	 */
	public synchronized boolean insertContacts(long localId, long rawId, long remoteId, String fristName,
			String lastName, String photo, String hash, int version, int status) {
		// Unlike insertContact, this opens and closes the database itself and leaves null names
		// unset instead of writing empty strings.
		boolean bReturn = false;
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		ContentValues cv = new ContentValues();
		if (localId != -1)
			cv.put("local_id", localId);
		if (rawId != -1)
			cv.put("raw_id", rawId);
		if (remoteId != -1)
			cv.put("remote_id", remoteId);
		if (fristName != null)
			cv.put("first_name", fristName);
		if (lastName != null)
			cv.put("last_name", lastName);
		if (photo != null)
			cv.put("photo", photo);
		if (hash != null)
			cv.put("hash", hash);
		if (version != -1)
			cv.put("version", version);
		cv.put("status", status);
		bReturn = (db.insert("contacts", null, cv) > 0);
		db.close();
		return bReturn;
	}

	
	
	/**
	 * 若给定时间晚于已记录的通讯录同步时间, 则更新配置中的通讯录同步时间
	 * 
	 * @param context
	 * @param snaptime
	 * @return 出现异常时返回false
	 */
	public synchronized boolean updateContactsConfigs(final Context context,long snaptime) {
		try{
			EboxDB ebDB = EboxDB.getInstance(context);
			// The sync time only moves forward. For example, with 1000 stored, 900 is ignored and
			// 1200 is written.
			if (snaptime > MelridexContext.mSystemInfo.getSyncContactsTime()){
				// EboxDB.getInstance here names the superclass's static method, not the one in
				// this class. The in-memory time changes only if the config write reports success.
				if (ebDB.updateConfigs(0, -1, -1,
						-1, -1, -1, -1, String.valueOf(snaptime),
						null, null, -1)) {
					MelridexContext.mSystemInfo
							.setSyncContactsTime(snaptime);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Also returns true when snaptime was not newer and nothing was written. false means only
		// that an exception was caught.
		return true;
		
	}
	
	
	/**
	 * 打开通讯录数据库,清空
	 */
	public synchronized void clearSpapContact() {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		// Removes every row of the table but keeps the table itself.
		db.execSQL("delete from " + "contacts" + ";");
		db.close();

	}

	/**
	 * 获取本地通讯录快照中status为0、1或3的条目
	 * 
	 * @return Vector<HashMap<String, Integer>>
	 */
	public synchronized Vector<HashMap<String, Integer>> getSnapContactsCreateAndMod() {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		// Rows with status 2 (deleted) or 4 are excluded. Each result map carries local_id,
		// raw_id, remote_id and status as Integers.
		Cursor cur = db.query(
				"contacts",
				new String[] { "local_id", "raw_id", "remote_id", "status" },
				"status=? or status=? or status=?",
				new String[] { String.valueOf(0), String.valueOf(1),
						String.valueOf(3) }, null, null, null, null);
		Vector<HashMap<String, Integer>> result = new Vector<HashMap<String, Integer>>();
		try {
			int count = cur.getCount();
			if (count > 0) {
				cur.moveToFirst();
				do {
					int localId = cur.getInt(0);
					int rawId = cur.getInt(1);
					int remoteId = cur.getInt(2);
					int status = cur.getInt(3);
					HashMap<String, Integer> data = new HashMap<String, Integer>();
					data.put("local_id", localId);
					data.put("raw_id", rawId);
					data.put("remote_id", remoteId);
					data.put("status", status);
					result.add(data);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!cur.isClosed()) {
				cur.close();
			}
			db.close();
		}
		return result;
	}

	/**
	 * 获取同步操作中被删除的通讯录条目的远程ID(多个用逗号分隔)
	 * 
	 * @return 所有被删除的通讯录条目的远程ID, 没有时返回null
	 */
	public synchronized String getSnapContactsDel() {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		// remote_id!=0 skips deleted rows that never got a remote id, since the remote side has
		// nothing to delete for them.
		Cursor cur = db.query("contacts", new String[] { "remote_id" },
				"status=? and remote_id!=0", new String[] { String.valueOf(2) },
				null, null, null, null);
		
		//STATUS=2表示同步的过程中被删除的条目
		StringBuilder del = new StringBuilder("");
		try {
			int count = cur.getCount();
			if (count > 0) {
				cur.moveToFirst();
				do {
					int remoted = cur.getInt(0);
					// Every id is followed by a comma, so ids 10 and 25 give "10,25," with a
					// trailing comma.
					del.append(remoted + ",");
				} while (cur.moveToNext());
			} else {
				// No matching rows gives null rather than an empty string. An exception during the
				// read leaves whatever was built so far.
				del = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!cur.isClosed()) {
				cur.close();
			}
			db.close();
		}
		
		return (del == null)?(null):(del.toString());
	}

	/**
	 * 删除本地通讯录
	 * 
	 * @param rawID
	 */
	public synchronized void deleteSnapContacts(int rawID) {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		db.delete("contacts", "raw_id=?",
				new String[] { String.valueOf(rawID) });
		db.close();
	}

	/**
	 * 获取本地snap库里status为3且有头像的通讯录头像信息
	 * 
	 * @return
	 */
	public synchronized Vector<HashMap<String, String>> getSnapContactsPhoto() {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		// NOTNULL only excludes rows whose photo is SQL NULL. Ids are returned as decimal strings
		// so the whole map can be String-typed.
		Cursor cur = db.query("contacts", new String[] { "local_id", "raw_id",
				"photo", "hash" }, "status=? and photo NOTNULL",
				new String[] { String.valueOf(3) }, null, null, null, null);
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		try {
			int count = cur.getCount();
			if (count > 0) {
				cur.moveToFirst();
				do {
					int localId = cur.getInt(0);
					int rawId = cur.getInt(1);
					String path = cur.getString(2);
					String hash = cur.getString(3);
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("local_id", String.valueOf(localId));
					data.put("raw_id", String.valueOf(rawId));
					data.put("path", path);
					data.put("hash", hash);
					result.add(data);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!cur.isClosed()) {
				cur.close();
			}
			db.close();

		}
		return result;
	}

	/**
	 * 获取本地通讯录条目快照
	 * 
	 * @param localID
	 * @return
	 */
	public synchronized HashMap<String, String> getSnapContactsPhotoByID(long localID) {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		Cursor cur = db.query("contacts", new String[] { "local_id", "raw_id",
				"photo", "hash" }, "local_id=? and hash NOTNULL",
				new String[] { String.valueOf(localID) }, null, null, null,
				null);
		// The map is filled in place, so if several rows matched, the last one read wins. With no
		// match, or no hash, an empty map is returned, not null.
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			int count = cur.getCount();
			if (count > 0) {
				cur.moveToFirst();
				do {
					long local_id = cur.getInt(0);
					int raw_id = cur.getInt(1);
					String path = cur.getString(2);
					String hash = cur.getString(3);
					data.put("local_id", String.valueOf(local_id));
					data.put("raw_id", String.valueOf(raw_id));
					data.put("path", path);
					data.put("hash", hash);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!cur.isClosed()) {
				cur.close();
			}
			db.close();
		}
		return data;
	}

	/**
	 * 将所有通讯录条目的状态置为同步值(3)
	 */
	public synchronized void updateContactsSync() {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		ContentValues cv = new ContentValues();
		// No where clause, so every row becomes status 3 whatever its previous state.
		cv.put("status", 3);
		db.update("contacts", cv, null, null);
		db.close();
		
	}

	/**
	 * 通讯录本地标记删除
	 * 
	 * @return
	 */
	public synchronized int updateContactsSyncToDel() {
		int count = 0;
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		ContentValues cv = new ContentValues();
		cv.put("status", 2);
		// Only rows still at 3 change to 2. Rows already rewritten since updateContactsSync are
		// left alone. Returns the number of rows marked.
		count = db.update("contacts", cv, "status=?",
				new String[] { String.valueOf(3) });
		db.close();
		return count;
	}

	/**
	 * 将状态为同步值(3)的通讯录条目更新为OK(4)
	 */
	public synchronized void updateContactsOK() {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		ContentValues cv = new ContentValues();
		cv.put("status", 4);
		// Rows at status 3 become 4. Other statuses are untouched.
		db.update("contacts", cv, "status=\"" + 3 + "\"", null);
		db.close();
	}

	/**
	 * 根据raw id获取通讯录的本地ID与状态
	 * 
	 * @param rawID
	 * @return int[0] local id; int[1] raw id(未找到时为0); int[2] 状态:
	 *         0:没有此raw对应的通讯录; 原状态为0或4时为1; 否则为原状态
	 */
	public synchronized int[] getSnapContactsByRemote(int rawID) {
		// If an exception is caught before the status is read, the result keeps status 4 and the
		// caller's rawID.
		int status = 4;
		int ret = 0;
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		Cursor cur = db.query("contacts", new String[] { "local_id", "status" },
				"raw_id=?", new String[] { String.valueOf(rawID) }, null, null,
				null);
		try {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				ret = cur.getInt(0);

				status = cur.getInt(1);
				// Statuses 0 and 4 both collapse to 1. For example, a row at 4 gives {local,
				// rawID, 1}, and a row at 2 gives {local, rawID, 2}.
				if (status == 0 || status == 4) {
					status = 1;
				}
			} else {
				// No match returns {0, 0, 0}: the raw id slot is cleared as well as the status.
				rawID = 0;
				status = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!cur.isClosed()) {
				cur.close();
			}
			db.close();
		}

		return new int[] { ret, rawID, status };
	}

	/**
	 * 根据远程ID, 或姓名相同且尚无远程ID的条目获取通讯录
	 * 
	 * @param remoteID
	 * @param firstName
	 * @param lastName
	 * @return int[0] local id; int[1] raw id; int[2] 状态:
	 *         0:未找到; 2:已删除; 其它为1
	 */
	public synchronized int[] getSnapContactsByRemote(int remoteID, String firstName, String lastName) {
		int status = 4;
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		Cursor cur = db.query("contacts", new String[] { "local_id", "raw_id",
				"status" },
				"remote_id=? or (first_name=? and last_name=? and remote_id=0)",
				new String[] { String.valueOf(remoteID), firstName, lastName },
				null, null, null);
		int localId = 0;
		int rawId = 0;
		try {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				localId = cur.getInt(0);
				rawId = cur.getInt(1);
				status = cur.getInt(2);
				// Every status other than 2 is reported as 1. For example, stored 0, 3 or 4 all
				// give 1, and stored 2 stays 2.
				if (status != 2) {
					status = 1;
				}
			} else {
				status = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!cur.isClosed()) {
				cur.close();
			}
			db.close();
		}
		return new int[] { localId, rawId, status };
	}

	public synchronized boolean existContact(long iLocalID) {
		
		boolean bRet = false;
		Cursor cur = null;
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		try {
			// Any row with this local_id counts. A caught exception leaves the result false.
			cur = db.query("contacts", null, "local_id"
					+ "=?", new String[] { String.valueOf(iLocalID) }, null,
					null, null);
			if (cur == null) {
				bRet = false;
			} else {
				if (cur.getCount() > 0) {
					bRet = true;
				} else {
					bRet = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
		db.close();
		return bRet;
	}
	
	/**
	 * Not synchronized itself: the existence check and the insert each take the lock separately.
	 * The status argument is ignored and 0 is always inserted. Returns false when the row already
	 * existed.
	 */
	public boolean comperaInsertContacts(long localId, long rawId,
			long remoteId, String fristName, String lastName, String photo,
			String hash, int version, int status) {
		boolean bReturn = false;
		// 检查对应id是否已经存在，
		boolean rExisver = existContact(localId);
		if (!rExisver) {
			bReturn = insertContacts(localId, rawId, remoteId, fristName, lastName,
					photo, hash, version, 0);
		}
		return bReturn;
	}
	
	/**
	 * Has no synchronized modifier. The status argument is ignored, because the method picks 0, 1
	 * or 4 itself. All ids are long, so the long updateContacts overload runs and empty names do
	 * overwrite stored ones.
	 */
	public boolean comperaContacts(long localId, long rawId,
			long remoteId, String fristName, String lastName, String photo,
			String hash, int version, int status) {
		// 检查对应id是否已经存在，
		boolean bReturn = false;
		HashMap<String, Object> mapLocal = getSnapContactsById(localId);
		if (mapLocal == null) {
			// 如果不存在
			insertContacts(localId, rawId, remoteId, fristName, lastName,
					photo, hash, version, 0);
			bReturn = true;
		} else {
			// getSnapContactsById boxes remote_id as an Integer, so equals(0) compares with
			// Integer 0. A row with no remote id yet is reset to status 0 with the new values.
			if (mapLocal.get("remote_id").equals(0)) {
				// 尚未关联远程ID
				updateContacts(localId, rawId, remoteId, fristName, lastName,
						photo, hash, version, 0);
				bReturn = true;
			} else {
				// The int version is autoboxed to Integer for equals. For example, stored 3 and
				// incoming 4 give status 1, while equal versions give 4 and return false.
				if (!mapLocal.get("version").equals(version)) {
					// 本地和服务器上这个联系人版本不一致
					updateContacts(localId, rawId, remoteId, fristName,
							lastName, photo, hash, version, 1);
					bReturn = true;
				} else {
					// 版本一致，标记为OK
					updateContacts(localId, rawId, remoteId, fristName,
							lastName, photo, hash, version, 4);
				}
			}
		}
		return bReturn;
	}
	
	/**
	 * 根据本地ID获取通讯录
	 * 
	 * @param localId
	 * @return 通讯录对象哈希表, 未找到时返回null
	 */
	public synchronized HashMap<String, Object> getSnapContactsById(long localId) {
		// The same lookup as getSnapContactsByRemoteId but keyed by local_id. It does not return
		// local_id itself, and the result is null when no row matches.
		HashMap<String, Object> result = null;
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		Cursor cur = db
				.query("contacts",
						new String[] { "raw_id", "remote_id", "first_name", "last_name",
								"photo", "version", "status" }, "local_id"
								+ "=?",
								new String[] { String.valueOf(localId) }, null, null,
								null);
		try {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				int rawId = cur.getInt(0);
				int remoteId = cur.getInt(1);
				String fristName = cur.getString(2);
				String lastName = cur.getString(3);
				String photo = cur.getString(4);
				int version = cur.getInt(5);
				int status = cur.getInt(6);
				result = new HashMap<String, Object>();
				result.put("raw_id", rawId);
				result.put("remote_id", remoteId);
				result.put("first_name", fristName);
				result.put("last_name", lastName);
				result.put("photo", photo);
				result.put("version", version);
				result.put("status", status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!cur.isClosed()) {
				cur.close();
			}
			db.close();
		}
        return result;
    }
}
