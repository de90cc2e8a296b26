package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseActivity;
import com.galnovik.android.melridex.adapter.ThumbnailMediaAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.ThumbnailItem;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the thumbnails of one album in a GridView
 * 
 */
public class GridViewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	// GridView created thru the layout file
	private GridView sdcardImages;

	private ThumbnailMediaAdapter imageAdapter;

	private String[] albums;

	private int flag;

	private Button allBtn;
	private Button uploadBtn;

	MyApplication mApplication;

	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured. Always followed by onStart().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// set the layout file as the content view
		setContentView(R.layout.media_browser_view);

		HeadBar headBar = (HeadBar) findViewById(R.id.lw_headbar);
		// This local shadows the field and only picks the title; the field itself is set in
		// getData. A missing extra counts as 2001.
		Integer flag = getIntent().getIntExtra("flag", 2001);

		if (flag == 2001) {
			headBar.getCenterTitleView().setText("选择上传图片");
		} else if (flag == 2002) {
			headBar.getCenterTitleView().setText("选择上传视频");
		}

		init();
	}

	private void init() {
		mApplication = MelridexContext.application;
		mApplication.setCurActivity(this);
		mApplication.showSuccessIcon();

		setProgressBarIndeterminateVisibility(true);
		// Order matters: getData sets flag and albums, setupViews builds the adapter from flag,
		// and loadImages fills that adapter.
		getData();
		setupViews();
		loadImages();
	}

	/**
	 * Obtain the data from the calling activity
	 */
	private void getData() {

		Intent intent = getIntent();

		String path = intent.getStringExtra("path");
		albums = intent.getStringArrayExtra("data");
		flag = intent.getIntExtra("flag", 2001);
		setTitle(path + ":");
	}

	/**
	 * Instantiate data used to display the images in a grid format
	 */
	private void setupViews() {

		// Selection buttons exist only for 2001 and 2002. Under other flags allBtn and uploadBtn
		// stay null, so the button handlers must not run for them.
		if (flag == 2001 || flag == 2002) {
			LinearLayout btnView = (LinearLayout) findViewById(R.id.btn_view);
			btnView.setVisibility(View.VISIBLE);
			allBtn = (Button) btnView.findViewById(R.id.bt_ok);
			allBtn.setOnClickListener(this);
			uploadBtn = (Button) btnView.findViewById(R.id.bt_cancel);
			uploadBtn.setOnClickListener(this);
		}

		// instantiate the gridview for displaying the images
		sdcardImages = (GridView) findViewById(R.id.view_photos);

		ArrayList<ThumbnailItem> photos = new ArrayList<ThumbnailItem>();
		imageAdapter = new ThumbnailMediaAdapter(this, photos, flag);
		// set the custom adapter to the GridView
		sdcardImages.setAdapter(imageAdapter);
		sdcardImages.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		sdcardImages.setOnItemClickListener(this);
	}

	/**
	 * Loads the images into the adapter
	 */
	private void loadImages() {
		if (albums == null || albums.length == 0)
			return;

		// check the config change
		final Object data = getLastNonConfigurationInstance();

		// Non-null only after a configuration change, when it holds the array returned by
		// onRetainNonConfigurationInstance.
		if (data == null) {
			// call the async task to load the images
			new LoadImagesThumnail().execute();
		} else {
			// restore the images if already created
			final ThumbnailItem[] photos = (ThumbnailItem[]) data;
			// An empty retained array holds nothing to restore, so thumbnails are loaded again;
			// the loop below then adds nothing.
			if (photos.length == 0) {
				new LoadImagesThumnail().execute();
			}

			for (ThumbnailItem photo : photos) {
				addImage(photo);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Save bitmap images into a list and return that list
	 */
	public Object onRetainNonConfigurationInstance() {
		// Every item held by the adapter is captured, whether or not it is on screen.
		final int count = imageAdapter.getCount();
		final ThumbnailItem[] list = new ThumbnailItem[count];

		for (int i = 0; i < count; i++) {
			list[i] = imageAdapter.getItem(i);
		}

		return list;
	}

	/**
	 * The Async Task to load the images. It extends AsyncTask<params,
	 * progress, result> and does the operation in the background and publishes
	 * the results on the UI thread using these methods.
	 */
	class LoadImagesThumnail extends AsyncTask<Object, ThumbnailItem, Object> {

		protected Object doInBackground(Object... params) {
			doHandler();
			return null;
		}

		private void doHandler() {
			// 2001 and 2012 load image thumbnails; every other flag loads video thumbnails.
			if (flag == 2001 || flag == 2012) {
				chosePhoto();
			} else {
				choseVideo();
			}
		}

		private void chosePhoto() {
			String objectPrefix = "bt_jpg";
			for (int i = 0; i < albums.length; i++) {
				// Each entry has the form "id::path", e.g. "42::/sdcard/DCIM/Camera/a.jpg". An
				// entry whose id does not parse, or that has no path part, is skipped.
				String[] value = albums[i].split("::");
				int id;
				String path;
				try {
					id = Integer.valueOf(value[0]);
					path = value[1];
				} catch (Exception e) {
					continue;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				final Bitmap bitmap = MediaStore.Images.Thumbnails
						.getThumbnail(getContentResolver(), id,
								MediaStore.Images.Thumbnails.MICRO_KIND, options);
				if (bitmap != null) {
					// publishProgress hands each item to onProgressUpdate on the UI thread, where
					// the adapter may be changed safely.
					publishProgress(new ThumbnailItem(id, path, objectPrefix,
							bitmap));
				}
			}

		}

		private void choseVideo() {
			String objectPrefix = "bt_avi";
			for (int i = 0; i < albums.length; i++) {
				String[] value = albums[i].split("::");
				int id;
				try {
					// Only a bad id is skipped here; the path is read outside the try.
					id = Integer.valueOf(value[0]);
				} catch (Exception e) {
					continue;
				}
				String path = value[1];
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				final Bitmap bitmapTmp = MediaStore.Video.Thumbnails
						.getThumbnail(getContentResolver(), id,
								MediaStore.Video.Thumbnails.MICRO_KIND, options);

				if (bitmapTmp != null) {
					// Video thumbnails pass through Utils.getResizeImage before display; photo
					// thumbnails are used as loaded.
					final Bitmap bitmap = Utils.getResizeImage(bitmapTmp);
					publishProgress(new ThumbnailItem(id, path, objectPrefix,
							bitmap));
				}
			}

		}

		/**
		 * Adds each published thumbnail to the grid.
		 */
		public void onProgressUpdate(ThumbnailItem... value) {
			addImage(value);
		}

		protected void onPostExecute(Object result) {
			setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Add image(s) to the adapter
	 * 
	 * @param value
	 */
	private void addImage(ThumbnailItem... value) {
		for (ThumbnailItem image : value) {
			imageAdapter.add(image);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handle click events on the grid image
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For 2012 and 2013 a tap opens the item straight away instead of toggling its selection.
		if (flag == 2012 || flag == 2013) {
			ThumbnailItem item = imageAdapter.getItem(position);
			Utils.onSubmitOpen(this, item.getPath(), item.getIcon());
			return;
		}
		imageAdapter.checked(position);
		String text = String.format(getString(R.string.upload_multi),
				imageAdapter.getCheckList().size());
		uploadBtn.setText(text);
		allBtn.setText(getString(R.string.upload_invert));
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.bt_ok:
			// Flips the checked state of every item; an all-checked grid ends up empty.
			imageAdapter.invertChecked(imageAdapter.getCount());
			String text1 = String.format(getString(R.string.upload_multi),
					imageAdapter.getCheckList().size());
			uploadBtn.setText(text1);
			allBtn.setText(getString(R.string.upload_invert));
			break;
		case R.id.bt_cancel:
			if (imageAdapter.getCheckList().size() > 0) {
				String objectPrefix = "bt_avi";
				// Only 2001 gets the image prefix. A result entry reads
				// "bt_jpg::42::/sdcard/DCIM/a.jpg".
				if (flag == 2001) {
					objectPrefix = "bt_jpg";
				}
				List<String> data = new ArrayList<String>();
				for (int i : imageAdapter.getCheckList().keySet()) {
					ThumbnailItem item = (ThumbnailItem) imageAdapter.getCheckList().get(i);
					data.add(objectPrefix + "::" + item.getId() + "::"
							+ item.getPath());
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArray("data",
						data.toArray(new String[data.size()]));
				intent.putExtras(bundle);
				GridViewActivity.this.setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, "没有选取文件，请选中后上传", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}
}
