package com.galnovik.android.melridex.contact2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.MLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地通讯录变化：与上次同步后保存的 raw contact _ID 和 VERSION 相比，哪些联系人是新加的、改过的、删掉的。
 * The lists are worked out when the object is made. Before the first saveIdAndVersion every
 * contact counts as added and none as changed or deleted. The saved ids and versions are kept in
 * the app's preferences, one set per user.
 */
public class ContactChangeListen {
	private static final String PREFS = "contact_change_listen";
	private static final String KEY_VERSIONS = "ids_versions";

	public List<String> addedContacts = new ArrayList<String>();
	public List<String> changedContacts = new ArrayList<String>();
	public List<String> deletedContacts = new ArrayList<String>();

	public ContactChangeListen() {
		Map<String, String> saved = readSaved();
		Map<String, String> current = readCurrent();
		if (current == null) {
			return;
		}
		for (Map.Entry<String, String> entry : current.entrySet()) {
			if (saved == null || !saved.containsKey(entry.getKey())) {
				addedContacts.add(entry.getKey());
			} else if (!String.valueOf(entry.getValue()).equals(saved.get(entry.getKey()))) {
				changedContacts.add(entry.getKey());
			}
		}
		if (saved != null) {
			for (String id : saved.keySet()) {
				if (!current.containsKey(id)) {
					deletedContacts.add(id);
				}
			}
		}
	}

	/**
	 * 同步完成后保存当前所有联系人的 _ID 和 VERSION，作为下次比较的基准。
	 */
	public void saveIdAndVersion(ContactSync2 contactSync) {
		Map<String, String> current = readCurrent();
		if (current == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : current.entrySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(entry.getKey()).append(':').append(entry.getValue());
		}
		prefs().edit().putString(KEY_VERSIONS, sb.toString()).commit();
	}

	private static SharedPreferences prefs() {
		String user = MelridexContext.mDevice == null ? null : MelridexContext.mDevice.getUserName();
		return MelridexContext.cxt.getSharedPreferences(PREFS + "_" + (user == null ? "" : user),
				Context.MODE_PRIVATE);
	}

	/** null when nothing was saved yet */
	private static Map<String, String> readSaved() {
		String text = prefs().getString(KEY_VERSIONS, null);
		if (text == null) {
			return null;
		}
		Map<String, String> saved = new LinkedHashMap<String, String>();
		for (String item : text.split(",")) {
			int colon = item.indexOf(':');
			if (colon > 0) {
				saved.put(item.substring(0, colon), item.substring(colon + 1));
			}
		}
		return saved;
	}

	private static Map<String, String> readCurrent() {
		Map<String, String> current = new LinkedHashMap<String, String>();
		Cursor cur = null;
		try {
			cur = MelridexContext.cxt.getContentResolver().query(RawContacts.CONTENT_URI,
					new String[] { RawContacts._ID, RawContacts.VERSION },
					RawContacts.DELETED + "=0", null, RawContacts._ID + " ASC");
			while (cur != null && cur.moveToNext()) {
				current.put(cur.getString(0), cur.getString(1));
			}
		} catch (Exception e) {
			MLog.e("ContactChangeListen", e);
			return null;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return current;
	}
}
