/*
 * Lists the device's photo or video albums in a two-column grid and lets the user pick one or more
 * of them. A MediaStore query selects images or videos by flag, and the rows whose files still
 * exist are grouped into one ThumbnailFolder per bucket. For flags 2010 and 2011, tapping an album
 * toggles its check and the upload button returns the checked album paths as the "data" result.
 * For the other flags, tapping an album opens GridViewActivity with that album's entries, and its
 * OK result is relayed to this activity's caller. For flags 2012 and 2013, only files inside
 * directories listed in ActionDB's stored backup metadata are kept.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseFragmentActivity;
import com.galnovik.android.melridex.adapter.PhotoFolderAdapter;
import com.galnovik.android.melridex.adapter.ThumbnailFolderAdapter;
import com.galnovik.android.melridex.adapter.VideoFolderAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.ThumbnailFolder;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.PathUtils;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.simiyunjsdx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Displays the photo or video albums in a GridView
 * 
 */

public class GridViewFolderActivity extends BaseFragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Grid positions index into this list, so onItemClick reads the tapped album by position; the
	 * camera album, when present, is kept at index 0.
	 */
	private LinkedList<ThumbnailFolder> bitmaps = null;

	private ThumbnailFolderAdapter imageAdapter;
	private int flag;
	
	/**
	 * Directory paths from the stored backup metadata; stays null unless flag is 2012 or 2013 and
	 * ActionDB returns a value.
	 */
	private String[] selectList;

	private Button allBtn;
	private Button uploadBtn;
	MyApplication mApplication;
	/**
	 * Handed to both folder adapters; a message with what == 0 refreshes the upload button label
	 * from the current check count.
	 */
	Handler mHandler;

	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured. Always followed by onStart().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set content view
		setContentView(R.layout.media_browser_view);

		HeadBar headBar = (HeadBar) findViewById(R.id.lw_headbar);
		Integer flag = getIntent().getIntExtra("flag", 2001);

		if (flag == 2001) {
			headBar.getCenterTitleView().setText("选择需要备份的相册");
		} else if (flag == 2002) {
			headBar.getCenterTitleView().setText("选择需要备份的视频");
		} else if (flag == 2010) {
			headBar.getCenterTitleView().setText("选择自动备份的相册");
		} else if (flag == 2011) {
			headBar.getCenterTitleView().setText("选择自动备份的视频");
		}
		
		// Must run before init(), because init() passes mHandler to the adapter constructor; in
		// the reverse order the adapters would receive null.
		initHandler();
		init();
	}

	private void init() {
		mApplication = MelridexContext.application;
		mApplication.setCurActivity(this);
		mApplication.showSuccessIcon();
		// Sets the field; the local Integer in onCreate shadows it and only chooses the title.
		flag = getIntent().getIntExtra("flag", 2001);
		
		// The buttons exist only in the two checkable modes, so uploadBtn stays null otherwise;
		// the handler checks for that before using it.
		if (flag == 2010 || flag == 2011) {
			LinearLayout btnView = (LinearLayout) findViewById(R.id.btn_view);
			btnView.setVisibility(View.VISIBLE);
			allBtn = (Button) btnView.findViewById(R.id.bt_ok);
			allBtn.setOnClickListener(this);
			uploadBtn = (Button) btnView.findViewById(R.id.bt_cancel);
			uploadBtn.setOnClickListener(this);
		}

		bitmaps = new LinkedList<ThumbnailFolder>();
		String rootPath = null;
		String sdcardRoot = Environment.getExternalStorageDirectory().toString()
				+ "/";
		
		if (flag == 2012) {
			rootPath = ActionDB
					.getBackUpMeta(this, "album");
		} else if (flag == 2013) {
			rootPath = ActionDB
					.getBackUpMeta(this, "video");
		}
		
		if (rootPath != null) {
			// A stored value such as "/sdcard/DCIM/Camera,/sdcard/Pictures" becomes two entries,
			// each compared against a file's parent directory.
			selectList = rootPath.split(",");
			getThumbnailsPhotosInfo();
		} else {
			getThumbnailsPhotosInfo();
		}

		GridView gridView = (GridView) findViewById(R.id.view_photos);

		if (flag == 2001 || flag == 2010 || flag == 2012) {
			imageAdapter = new PhotoFolderAdapter(this, bitmaps, flag, mHandler);
		} else {
			imageAdapter = new VideoFolderAdapter(this, bitmaps, flag, mHandler);
		}
		// set the custom adapter to the GridView
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setNumColumns(2);
	}

	private void getThumbnailsPhotosInfo() {
		Cursor cursor = null;
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Video flags switch the query to the video table; every other flag, including unknown
		// ones, queries images.
		if (flag == 2002 || flag == 2013 || flag == 2011) {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}
		try {
			cursor = getContentResolver()
					.query(uri, null, null, null, null);

			if (cursor == null) {
				MLog.d(GridViewFolderActivity.this.getClass().getSimpleName(),
						"no cursor");
				return;
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			MLog.d(GridViewFolderActivity.this.getClass().getSimpleName(),
					"no no_sdcard");
			return;
		}
		// Reading must finish before the cursor is closed just below.
		HashMap<String, LinkedList<String>> albums = getAlbumsInfo(cursor);

		if (!cursor.isClosed()) {
			cursor.close();
		}

		// HashMap iteration order is unspecified, so albums other than the camera one appear in no
		// fixed order.
		for (String key : albums.keySet()) {
			LinkedList<String> album = albums.get(key);

			if (album == null || album.size() <= 0) {
				continue;
			}

			ThumbnailFolder info = new ThumbnailFolder();
			// A key like "Camera|12345" yields the display name "Camera".
			info.displayName = key.split("\\|")[0];
			info.picturecount = String.valueOf(album.size());

			// The album's directory is taken from its first entry, e.g.
			// "5::/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera".
			String s = album.get(0).split("::")[0];
			String albumpath = album.get(0).split("::")[1];

			albumpath.substring(albumpath.lastIndexOf("/") + 1);
			albumpath = albumpath.substring(0, albumpath.lastIndexOf("/"));
			info.path = albumpath;

			info.icon = new Bitmap[4];

			List<String> list = new ArrayList<String>();
			for (String str : album) {
				list.add(str);
			}
			// Holds the album's "id::path" strings, which onItemClick passes to GridViewActivity
			// as its "data" extra.
			info.tag = list;
			
			String tmp = Environment.getExternalStorageDirectory()
					.toString() + File.separator + "dcim/camera";
			// the camera album is listed first
			if (tmp.equalsIgnoreCase(albumpath)) {
				bitmaps.add(0, info);
			} else {
				bitmaps.add(info);
			}
		}
	}
	
	/**
	 * Returns true for every flag except 2012 and 2013; for those it is true only when the file's
	 * parent directory equals, ignoring case, an entry in selectList, and a null selectList
	 * excludes every file.
	 */
	private boolean chooseBackUpItem(String path) {
		boolean isBackUp = true;
		if (flag == 2012 || flag == 2013) {
			String albumPath = PathUtils.getParentPath(path);
			isBackUp = false;
			if (selectList != null) {
				for (String str : selectList) {
					if (albumPath.equalsIgnoreCase(str)) {
						isBackUp = true;
						break;
					}
				}
			}
		}
		return isBackUp;
	}

	private HashMap<String, LinkedList<String>> getAlbumsInfo(Cursor cursor) {

		HashMap<String, LinkedList<String>> albumsInfos = new HashMap<String, LinkedList<String>>();
		String _id = MediaStore.Images.Media._ID;
		String _path = MediaStore.Images.Media.DATA;
		String _album = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		String _bucketid = MediaStore.Images.Media.BUCKET_ID;

		if (cursor.moveToFirst()) {
			int _idIndex = cursor.getColumnIndex(_id);
			int _pathIndex = cursor.getColumnIndex(_path);
			int _albumIndex = cursor.getColumnIndex(_album);
			int _bucketidIndex = cursor.getColumnIndex(_bucketid);

			do {
				int _idValue = cursor.getInt(_idIndex);
				String _pathValue = cursor.getString(_pathIndex);
				String _albumValue = cursor.getString(_albumIndex);
				String _bucketValue = cursor.getString(_bucketidIndex);

				// Rows with no path, a missing file or a rejected directory are skipped, so an
				// album whose files are all gone never gets a key.
				if (_pathValue != null && new File(_pathValue).exists()
						&& chooseBackUpItem(_pathValue)) {
					// The bucket id is part of the key so two buckets with the same display name
					// stay separate albums.
					String keyAlbum = _albumValue + "|" + _bucketValue;
					if (albumsInfos.containsKey(keyAlbum)) {
						// Removing the list and putting it back under the same key amounts to
						// appending to it.
						LinkedList<String> albums = albumsInfos.remove(keyAlbum);
						albums.add(Integer.toString(_idValue) + "::"
								+ _pathValue);
						albumsInfos.put(keyAlbum, albums);
					} else {
						LinkedList<String> albums = new LinkedList<String>();
						albums.add(Integer.toString(_idValue) + "::"
								+ _pathValue);
						albumsInfos.put(keyAlbum, albums);
					}
				}
			} while (cursor.moveToNext());
		}
		return albumsInfos;
	}

	/**
	 * Handle click events on the grid image
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (flag == 2010 || flag == 2011) {
			imageAdapter.checked(position);
			String value;
			// With nothing checked the button shows the plain label instead of a count.
			if (imageAdapter.getCheckList().size() == 0) {
				value = "上传";
			} else {
				value = String.format(getString(R.string.upload_multi),
						imageAdapter.getCheckList().size());
			}
			uploadBtn.setText(value);
			allBtn.setText(getString(R.string.upload_invert));
			return;
		}
		// In the non-checkable modes a tap opens that album's thumbnails; the flag is forwarded so
		// the child chooses the same photo or video path.
		Intent intent = new Intent();
		intent.setClass(this, GridViewActivity.class);
		intent.putExtra("path", bitmaps.get(position).path);
		intent.putExtra("flag", flag);
		List<String> list = bitmaps.get(position).tag;
		intent.putExtra("data", list.toArray(new String[list.size()]));

		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is relayed, with the child's data passed through unchanged; a
		// cancelled child leaves this screen open for another album choice.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.bt_ok:
			// The adapter receives the item count and inverts the check state; the label is then
			// rebuilt from the new number of checks.
			imageAdapter.invertChecked(imageAdapter.getCount());
			String text2;
			if (imageAdapter.getCheckList().size() == 0) {
				text2 = "上传";
			} else {
				text2 = String.format(getString(R.string.upload_multi),
						imageAdapter.getCheckList().size());
			}
			uploadBtn.setText(text2);
			allBtn.setText(getString(R.string.upload_invert));
			break;
		case R.id.bt_cancel:
			if (imageAdapter.getCheckList().size() != 0) {
				List<String> data = new ArrayList<String>();
				// Each checked entry is cast to ThumbnailFolder, and only its directory path is
				// returned, one string per album.
				for (int i : imageAdapter.getCheckList().keySet()) {
					ThumbnailFolder item = (ThumbnailFolder) imageAdapter.getCheckList().get(i);
					data.add(item.path);
				}
				Intent intent = new Intent();
				intent.putExtra("data", data.toArray(new String[data.size()]));
				GridViewFolderActivity.this.setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, "还没有选择任何相册", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void initHandler() {		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// When no item is checked the label is left as it is rather than reset.
					if (imageAdapter.getCheckList().size() != 0) {
						String value = String.format(
								getString(R.string.upload_multi),
								imageAdapter.getCheckList().size());
						if (uploadBtn != null) {
							uploadBtn.setText(value);
							allBtn.setText(getString(R.string.upload_invert));
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}
}
