package com.melridex.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the phone's message store (content://sms), which Robolectric does not have: a small
 * SQLite-backed ContentProvider with one sms table. content://sms holds every message;
 * content://sms/inbox, sent, draft, outbox, failed and queued are the messages of type 1 to 6, and
 * inserting through one of them sets that type. An insert may give its own _id; one that is taken
 * already is refused (null). Register it with
 * Robolectric.setupContentProvider(SmsProviderStandIn.class, "sms").
 */
public class SmsProviderStandIn extends ContentProvider {
	public static final String AUTHORITY = "sms";
	private static final String[] BOXES = { "inbox", "sent", "draft", "outbox", "failed", "queued" };
	private static final int ALL = 0, ONE = 100;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, null, ALL);
		MATCHER.addURI(AUTHORITY, "#", ONE);
		for (int i = 0; i < BOXES.length; i++) {
			MATCHER.addURI(AUTHORITY, BOXES[i], i + 1);
			MATCHER.addURI(AUTHORITY, BOXES[i] + "/#", ONE + i + 1);
		}
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "standin_sms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
						+ " address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
						+ " protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
						+ " type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
						+ " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0,"
						+ " seen INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String where(Uri uri, String selection) {
		int match = MATCHER.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		StringBuilder extra = new StringBuilder();
		int box = match % ONE;
		if (box > 0) {
			extra.append("type=").append(box);
		}
		if (match >= ONE) {
			if (extra.length() > 0) {
				extra.append(" AND ");
			}
			extra.append("_id=").append(ContentUris.parseId(uri));
		}
		if (extra.length() == 0) {
			return selection;
		}
		return selection == null || selection.trim().length() == 0 ? extra.toString()
				: "(" + selection + ") AND " + extra;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = helper.getReadableDatabase().query("sms", projection, where(uri, selection),
				selectionArgs, null, null, sortOrder == null ? "date DESC" : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match < 0 || match >= ONE) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues v = new ContentValues(values);
		if (match > 0) {
			v.put("type", match);
		}
		long id = helper.getWritableDatabase().insert("sms", null, v);
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update("sms", values, where(uri, selection),
				selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete("sms", where(uri, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		}
		return count;
	}
}
