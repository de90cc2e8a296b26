package com.melridex.standin;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: a small SQLite-backed ContentProvider with raw_contacts (VERSION, DELETED), data
 * rows by mimetype (data1..data15) and a contacts view with one contact per raw contact (no
 * aggregation). Writing data rows or a raw contact raises that raw contact's VERSION, like the
 * real provider, and a name row given only as a whole name is split into given / middle / family
 * parts. applyBatch runs in one transaction and resolves back-references. Deleting a raw
 * contact removes it and its data at once. Register it with
 * Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
 */
public class ContactsProviderStandIn extends ContentProvider {
	private static final int RAW = 1, RAW_ID = 2, CONTACTS = 3, CONTACTS_ID = 4, DATA = 5,
			DATA_ID = 6, PHONES = 7, EMAILS = 8;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "raw_contacts", RAW);
		MATCHER.addURI(a, "raw_contacts/#", RAW_ID);
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/#", DATA_ID);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/emails", EMAILS);
	}

	private static final String[] RAW_COLUMNS = { "contact_id", "version", "deleted", "account_type",
			"account_name", "aggregation_mode", "sourceid", "dirty", "starred" };
	private static final Set<String> DATA_COLUMNS = new HashSet<String>();
	static {
		for (int i = 1; i <= 15; i++) {
			DATA_COLUMNS.add("data" + i);
		}
		for (int i = 1; i <= 4; i++) {
			DATA_COLUMNS.add("data_sync" + i);
		}
		DATA_COLUMNS.add("raw_contact_id");
		DATA_COLUMNS.add("mimetype");
		DATA_COLUMNS.add("is_primary");
		DATA_COLUMNS.add("is_super_primary");
		DATA_COLUMNS.add("data_version");
	}

	/** whole name of a raw contact, from its name row: data1, else prefix given middle family suffix */
	private static final String DISPLAY_NAME = "(SELECT COALESCE(NULLIF(n.data1,''), NULLIF(TRIM("
			+ "COALESCE(n.data4||' ','')||COALESCE(n.data2||' ','')||COALESCE(n.data5||' ','')"
			+ "||COALESCE(n.data3,'')||COALESCE(' '||n.data6,'')),'')) FROM data n"
			+ " WHERE n.raw_contact_id=r._id AND n.mimetype='" + StructuredName.CONTENT_ITEM_TYPE
			+ "' ORDER BY n._id LIMIT 1)";

	private SQLiteOpenHelper helper;
	private boolean inBatch;
	private boolean changed;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "standin_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " contact_id INTEGER, version INTEGER NOT NULL DEFAULT 1,"
						+ " deleted INTEGER NOT NULL DEFAULT 0, account_type TEXT, account_name TEXT,"
						+ " aggregation_mode INTEGER NOT NULL DEFAULT 0, sourceid TEXT,"
						+ " dirty INTEGER NOT NULL DEFAULT 1, starred INTEGER NOT NULL DEFAULT 0)");
				StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY"
						+ " AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
						+ " is_primary INTEGER NOT NULL DEFAULT 0,"
						+ " is_super_primary INTEGER NOT NULL DEFAULT 0,"
						+ " data_version INTEGER NOT NULL DEFAULT 0");
				for (int i = 1; i <= 14; i++) {
					data.append(", data").append(i);
				}
				data.append(", data15 BLOB, data_sync1, data_sync2, data_sync3, data_sync4)");
				db.execSQL(data.toString());
				db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id, "
						+ DISPLAY_NAME + " AS display_name, " + DISPLAY_NAME
						+ " AS display_name_alt, (SELECT COUNT(*)>0 FROM data p WHERE"
						+ " p.raw_contact_id=r._id AND p.mimetype='" + Phone.CONTENT_ITEM_TYPE
						+ "') AS has_phone_number, r._id AS name_raw_contact_id, r.starred AS starred,"
						+ " 1 AS in_visible_group FROM raw_contacts r WHERE r.deleted=0");
				db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r.*, " + DISPLAY_NAME
						+ " AS display_name FROM raw_contacts r");
				db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id,"
						+ " r.version AS version, r.account_type AS account_type,"
						+ " r.account_name AS account_name, r.starred AS starred, " + DISPLAY_NAME
						+ " AS display_name FROM data d JOIN raw_contacts r ON d.raw_contact_id=r._id"
						+ " WHERE r.deleted=0");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String and(String selection, String extra) {
		if (selection == null || selection.trim().length() == 0) {
			return extra;
		}
		return "(" + selection + ") AND " + extra;
	}

	/** the real provider's LOCALIZED collation is not in plain SQLite */
	private static String order(String sortOrder) {
		return sortOrder == null ? null : sortOrder.replaceAll("(?i)\\s+COLLATE\\s+LOCALIZED", "");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String table;
		switch (MATCHER.match(uri)) {
		case RAW:
			table = "view_raw_contacts";
			break;
		case RAW_ID:
			table = "view_raw_contacts";
			selection = and(selection, "_id=" + ContentUris.parseId(uri));
			break;
		case CONTACTS:
			table = "view_contacts";
			break;
		case CONTACTS_ID:
			table = "view_contacts";
			selection = and(selection, "_id=" + ContentUris.parseId(uri));
			break;
		case DATA:
			table = "view_data";
			break;
		case DATA_ID:
			table = "view_data";
			selection = and(selection, "_id=" + ContentUris.parseId(uri));
			break;
		case PHONES:
			table = "view_data";
			selection = and(selection, "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'");
			break;
		case EMAILS:
			table = "view_data";
			selection = and(selection, "mimetype='" + Email.CONTENT_ITEM_TYPE + "'");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = db.query(table, projection, selection, selectionArgs, null, null, order(sortOrder));
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = new ContentValues();
		switch (MATCHER.match(uri)) {
		case RAW: {
			for (String col : RAW_COLUMNS) {
				if (values != null && values.containsKey(col)) {
					copy(values, v, col);
				}
			}
			long id = db.insertOrThrow("raw_contacts", null, v);
			ContentValues cid = new ContentValues();
			cid.put("contact_id", id);
			db.update("raw_contacts", cid, "_id=" + id, null);
			changed();
			return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
		}
		case DATA:
		case PHONES:
		case EMAILS: {
			for (String key : values.keySet()) {
				if (DATA_COLUMNS.contains(key)) {
					copy(values, v, key);
				}
			}
			if (MATCHER.match(uri) == PHONES) {
				v.put("mimetype", Phone.CONTENT_ITEM_TYPE);
			} else if (MATCHER.match(uri) == EMAILS) {
				v.put("mimetype", Email.CONTENT_ITEM_TYPE);
			}
			if (v.getAsLong("raw_contact_id") == null || v.getAsString("mimetype") == null) {
				throw new IllegalArgumentException("raw_contact_id and mimetype are required");
			}
			if (StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString("mimetype"))) {
				splitName(v);
			}
			long id = db.insertOrThrow("data", null, v);
			bumpVersion(db, "_id=" + v.getAsLong("raw_contact_id"));
			changed();
			return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Like the real provider, a name row given only as a whole name gets its parts: the first word
	 * is the given name, the last the family name, any between the middle name.
	 */
	private static void splitName(ContentValues v) {
		String whole = v.getAsString("data1");
		for (int i = 2; i <= 6; i++) {
			if (v.getAsString("data" + i) != null) {
				return;
			}
		}
		if (whole == null || whole.trim().length() == 0) {
			return;
		}
		String[] words = whole.trim().split("\\s+");
		v.put("data2", words[0]);
		if (words.length > 1) {
			v.put("data3", words[words.length - 1]);
		}
		if (words.length > 2) {
			StringBuilder middle = new StringBuilder();
			for (int i = 1; i < words.length - 1; i++) {
				middle.append(i > 1 ? " " : "").append(words[i]);
			}
			v.put("data5", middle.toString());
		}
	}

	private static void copy(ContentValues from, ContentValues to, String key) {
		Object o = from.get(key);
		if (o == null) {
			to.putNull(key);
		} else if (o instanceof byte[]) {
			to.put(key, (byte[]) o);
		} else if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
			to.put(key, ((Number) o).longValue());
		} else if (o instanceof Boolean) {
			to.put(key, ((Boolean) o) ? 1 : 0);
		} else if (o instanceof Double || o instanceof Float) {
			to.put(key, ((Number) o).doubleValue());
		} else {
			to.put(key, o.toString());
		}
	}

	private void bumpVersion(SQLiteDatabase db, String rawWhere) {
		db.execSQL("UPDATE raw_contacts SET version=version+1, dirty=1 WHERE " + rawWhere);
	}

	private static String dataWhere(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case DATA:
			return selection;
		case DATA_ID:
			return and(selection, "_id=" + ContentUris.parseId(uri));
		case PHONES:
			return and(selection, "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'");
		case EMAILS:
			return and(selection, "mimetype='" + Email.CONTENT_ITEM_TYPE + "'");
		default:
			return null;
		}
	}

	private static String rawWhere(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case RAW:
			return selection;
		case RAW_ID:
			return and(selection, "_id=" + ContentUris.parseId(uri));
		case CONTACTS:
			return selection == null ? null : "contact_id IN (SELECT _id FROM view_contacts WHERE "
					+ selection + ")";
		case CONTACTS_ID:
			return and(selection == null ? null : "contact_id IN (SELECT _id FROM view_contacts WHERE "
					+ selection + ")", "contact_id=" + ContentUris.parseId(uri));
		default:
			return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = new ContentValues();
		String dataWhere = dataWhere(uri, selection);
		if (dataWhere != null || MATCHER.match(uri) == DATA) {
			for (String key : values.keySet()) {
				if (DATA_COLUMNS.contains(key) && !"raw_contact_id".equals(key) && !"mimetype".equals(key)) {
					copy(values, v, key);
				}
			}
			// a changed name part makes the provider work out the whole name again
			boolean namePart = false;
			for (int i = 2; i <= 6; i++) {
				namePart |= v.containsKey("data" + i);
			}
			String where = "_id IN (" + ids(db, "view_data", "_id", dataWhere, selectionArgs) + ")";
			String raws = ids(db, "data", "raw_contact_id", where, null);
			int count = 0;
			if (v.size() > 0) {
				count = db.update("data", v, where, null);
				if (namePart && !v.containsKey("data1")) {
					db.execSQL("UPDATE data SET data1=NULL WHERE mimetype='"
							+ StructuredName.CONTENT_ITEM_TYPE + "' AND " + where);
				}
			}
			if (count > 0) {
				bumpVersion(db, "_id IN (" + raws + ")");
				changed();
			}
			return count;
		}
		String rawWhere = rawWhere(uri, selection);
		if (rawWhere == null && MATCHER.match(uri) != RAW) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		for (String col : RAW_COLUMNS) {
			if (values.containsKey(col) && !"contact_id".equals(col)) {
				copy(values, v, col);
			}
		}
		String ids = ids(db, "raw_contacts", "_id", rawWhere, selectionArgs);
		int count = v.size() == 0 ? 0 : db.update("raw_contacts", v, "_id IN (" + ids + ")", null);
		if (count > 0) {
			if (!v.containsKey("version")) {
				bumpVersion(db, "_id IN (" + ids + ")");
			}
			changed();
		}
		return count;
	}

	/** comma list of the distinct values of column in the rows that match, "-1" first */
	private static String ids(SQLiteDatabase db, String table, String column, String where, String[] args) {
		StringBuilder ids = new StringBuilder("-1");
		Cursor c = db.query(true, table, new String[] { column }, where, args, null, null, null, null);
		try {
			while (c.moveToNext()) {
				ids.append(',').append(c.getLong(0));
			}
		} finally {
			c.close();
		}
		return ids.toString();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String dataWhere = dataWhere(uri, selection);
		if (dataWhere != null || MATCHER.match(uri) == DATA) {
			String where = "_id IN (" + ids(db, "view_data", "_id", dataWhere, selectionArgs) + ")";
			String raws = ids(db, "data", "raw_contact_id", where, null);
			int count = db.delete("data", where, null);
			if (count > 0) {
				bumpVersion(db, "_id IN (" + raws + ")");
				changed();
			}
			return count;
		}
		String rawWhere = rawWhere(uri, selection);
		if (rawWhere == null && MATCHER.match(uri) != RAW) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String ids = ids(db, "raw_contacts", "_id", rawWhere, selectionArgs);
		db.delete("data", "raw_contact_id IN (" + ids + ")", null);
		int count = db.delete("raw_contacts", "_id IN (" + ids + ")", null);
		if (count > 0) {
			changed();
		}
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		inBatch = true;
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
			inBatch = false;
			if (changed) {
				changed();
			}
		}
	}

	private void changed() {
		if (inBatch) {
			changed = true;
			return;
		}
		changed = false;
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}
}
