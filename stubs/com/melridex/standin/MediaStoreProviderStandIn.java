package com.melridex.standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Stand-in for the phone's media store (MediaStore images and video, authority "media"), which
 * Robolectric does not have: a small SQLite-backed ContentProvider with one table per kind.
 * content://media/<volume>/images/media and content://media/<volume>/video/media hold the rows
 * (_id, _data, _display_name, title, _size, mime_type, date_added, date_modified, bucket_id,
 * bucket_display_name, width, height, latitude, longitude, datetaken, orientation, duration); a
 * trailing /<id> picks one row. An insert needs _data; what it leaves out is taken from the file
 * the way the phone's scanner fills it in (name, size, times, mime type, bucket = the parent
 * folder). Thumbnails (MediaStore.Images/Video.Thumbnails.getThumbnail, which ask through
 * ContentResolver.loadThumbnail) are served by openTypedAssetFile: an image is decoded from its
 * file and scaled to the asked size; a video, whose frames cannot be decoded here, gets a plain
 * placeholder frame (dark grey with a white play triangle). A missing file has no thumbnail.
 * Register it with Robolectric.setupContentProvider(MediaStoreProviderStandIn.class, "media");
 * thumbnails need Robolectric's native graphics.
 */
public class MediaStoreProviderStandIn extends ContentProvider {
	public static final String AUTHORITY = MediaStore.AUTHORITY;
	private static final int IMAGES = 1, IMAGE_ID = 2, VIDEO = 3, VIDEO_ID = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES);
		MATCHER.addURI(AUTHORITY, "*/images/media/#", IMAGE_ID);
		MATCHER.addURI(AUTHORITY, "*/video/media", VIDEO);
		MATCHER.addURI(AUTHORITY, "*/video/media/#", VIDEO_ID);
	}
	private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
			+ " _display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER,"
			+ " date_modified INTEGER, bucket_id TEXT, bucket_display_name TEXT, width INTEGER,"
			+ " height INTEGER, latitude REAL, longitude REAL, datetaken INTEGER,"
			+ " orientation INTEGER DEFAULT 0, duration INTEGER)";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "standin_media.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE images " + COLUMNS);
				db.execSQL("CREATE TABLE video " + COLUMNS);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static String table(int match) {
		return match <= IMAGE_ID ? "images" : "video";
	}

	private static String where(int match, Uri uri, String selection) {
		if (match != IMAGE_ID && match != VIDEO_ID) {
			return selection;
		}
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null || selection.trim().length() == 0 ? byId
				: "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = match(uri);
		Cursor c = helper.getReadableDatabase().query(table(match), projection,
				where(match, uri, selection), selectionArgs, null, null,
				sortOrder == null ? "_id" : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		int match = match(uri);
		if (match == IMAGES) {
			return "vnd.android.cursor.dir/image";
		} else if (match == VIDEO) {
			return "vnd.android.cursor.dir/video";
		}
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		if (match != IMAGES && match != VIDEO) {
			throw new IllegalArgumentException("Insert into " + uri);
		}
		ContentValues v = new ContentValues(values);
		String data = v.getAsString(MediaStore.MediaColumns.DATA);
		if (data == null) {
			throw new IllegalArgumentException("_data is required");
		}
		File file = new File(data);
		File parent = file.getAbsoluteFile().getParentFile();
		String name = file.getName();
		putIfAbsent(v, MediaStore.MediaColumns.DISPLAY_NAME, name);
		putIfAbsent(v, MediaStore.MediaColumns.TITLE,
				name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
		if (!v.containsKey(MediaStore.MediaColumns.SIZE)) {
			v.put(MediaStore.MediaColumns.SIZE, file.length());
		}
		long modified = (file.exists() ? file.lastModified() : System.currentTimeMillis()) / 1000;
		if (!v.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
			v.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
		}
		if (!v.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
			v.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		}
		putIfAbsent(v, MediaStore.MediaColumns.MIME_TYPE, mimeOf(name, match == IMAGES));
		if (parent != null) {
			putIfAbsent(v, MediaStore.MediaColumns.BUCKET_ID, String.valueOf(parent
					.getPath().toLowerCase(Locale.ROOT).hashCode()));
			putIfAbsent(v, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.getName());
		}
		long id = helper.getWritableDatabase().insert(table(match), null, v);
		if (id < 0) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	private static void putIfAbsent(ContentValues v, String key, String value) {
		if (!v.containsKey(key) || v.getAsString(key) == null) {
			v.put(key, value);
		}
	}

	private static String mimeOf(String name, boolean image) {
		String ext = name.lastIndexOf('.') >= 0
				? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
		if (image) {
			if ("png".equals(ext) || "gif".equals(ext) || "bmp".equals(ext) || "webp".equals(ext)) {
				return "image/" + ext;
			}
			return "image/jpeg";
		}
		if ("3gp".equals(ext)) {
			return "video/3gpp";
		}
		return "mp4".equals(ext) || ext.length() == 0 ? "video/mp4" : "video/" + ext;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = helper.getWritableDatabase().delete(table(match),
				where(match, uri, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = helper.getWritableDatabase().update(table(match), values,
				where(match, uri, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * MediaStore.scanFile asks "scan_file" with a file's path (as the platform does for a file://
	 * camera output): the file's row is made, or found, in the images or video table by its
	 * extension, and its Uri comes back in Intent.EXTRA_STREAM.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method) || arg == null) {
			return super.call(method, arg, extras);
		}
		String mime = URLConnection.guessContentTypeFromName(arg);
		Uri table = mime != null && mime.startsWith("video/")
				? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Uri row;
		Cursor c = query(table, new String[] { "_id" }, "_data=?", new String[] { arg }, null);
		try {
			if (c.moveToFirst()) {
				row = ContentUris.withAppendedId(table, c.getLong(0));
			} else {
				ContentValues v = new ContentValues();
				v.put(MediaStore.MediaColumns.DATA, arg);
				row = insert(table, v);
			}
		} finally {
			c.close();
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, row);
		return out;
	}

	/**
	 * The thumbnail of one row, as ContentResolver.loadThumbnail asks for it ("image/*" with the
	 * wanted size in ContentResolver.EXTRA_SIZE).
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
			throws FileNotFoundException {
		int match = match(uri);
		if (match != IMAGE_ID && match != VIDEO_ID) {
			throw new FileNotFoundException("No thumbnail for " + uri);
		}
		Cursor c = query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		String data;
		try {
			if (!c.moveToFirst()) {
				throw new FileNotFoundException("No row " + uri);
			}
			data = c.getString(0);
		} finally {
			c.close();
		}
		File file = data == null ? null : new File(data);
		if (file == null || !file.exists()) {
			throw new FileNotFoundException("Missing file for " + uri);
		}
		Point size = opts == null ? null : (Point) opts.getParcelable(ContentResolver.EXTRA_SIZE);
		int width = size == null ? 96 : size.x;
		int height = size == null ? 96 : size.y;
		Bitmap thumb = match == IMAGE_ID ? imageThumbnail(file, width, height)
				: videoPlaceholder(width, height);
		if (thumb == null) {
			throw new FileNotFoundException("Cannot decode " + file);
		}
		File out = new File(getContext().getCacheDir(), "standin_thumb_" + table(match) + "_"
				+ ContentUris.parseId(uri) + "_" + width + "x" + height + ".jpg");
		try {
			FileOutputStream os = new FileOutputStream(out);
			try {
				thumb.compress(Bitmap.CompressFormat.JPEG, 90, os);
			} finally {
				os.close();
			}
			return new AssetFileDescriptor(ParcelFileDescriptor.open(out,
					ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	private static Bitmap imageThumbnail(File file, int width, int height) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (bounds.outWidth / (opts.inSampleSize * 2) >= width
				&& bounds.outHeight / (opts.inSampleSize * 2) >= height) {
			opts.inSampleSize *= 2;
		}
		Bitmap full = BitmapFactory.decodeFile(file.getPath(), opts);
		if (full == null) {
			return null;
		}
		float scale = Math.min(1f, Math.min((float) width / full.getWidth(),
				(float) height / full.getHeight()));
		if (scale >= 1f) {
			return full;
		}
		return Bitmap.createScaledBitmap(full, Math.max(1, Math.round(full.getWidth() * scale)),
				Math.max(1, Math.round(full.getHeight() * scale)), true);
	}

	private static Bitmap videoPlaceholder(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.DKGRAY);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		float side = Math.min(width, height) / 3f;
		Path triangle = new Path();
		triangle.moveTo(width / 2f - side / 2, height / 2f - side / 2);
		triangle.lineTo(width / 2f + side / 2, height / 2f);
		triangle.lineTo(width / 2f - side / 2, height / 2f + side / 2);
		triangle.close();
		canvas.drawPath(triangle, paint);
		return bitmap;
	}
}
