/*
 * Shows one cloud file chosen from a list passed in the launching intent. Depending on the item,
 * it builds a swipeable image pager, opens or downloads an office or PDF file straight away, or
 * shows a fallback screen with open and download buttons. Button clicks wrap the current item in a
 * one-element list and pass it to operations taken from the DetailOperateFactory singleton, which
 * is reset on create and finish and bound to this activity as its callback. Results come back
 * through onResponse, which routes each action code to the operation that started it and then
 * dismisses both wait dialogs. A broadcast receiver, registered only between onResume and onPause,
 * relays download progress.
 */
package com.galnovik.android.melridex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.adapter.image.ImagePagerAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.WaitOperateCallback;
import com.galnovik.android.melridex.interf.WaitProgressOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.PDetails;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.factory.DetailOperateFactory;
import com.galnovik.android.melridex.util.FileTypeUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HackyViewPager;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.melridex.widget.load.WaitProgressDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CloudFileDetailActivity extends OperateBaseActivity implements View.OnClickListener,
        WaitOperateCallback, WaitProgressOperateCallback, PhotoViewAttacher.OnPhotoTapListener {

	private View bottomTools;
	private HeadBar headBar;
	WaitDialog waitDialog;
	WaitProgressDialog waitProgressDialog;
	private List<Details> listDetails;
	/**
	 * Built in imageInit with memory and disk caching and a default drawable shown while a picture
	 * loads; stays null for non-image layouts.
	 */
	private DisplayImageOptions options; // 设置图片下载期间显示的图片

	/**
	 * Every bottom-bar action targets this item; it starts at the intent index and follows page
	 * swipes in the image pager.
	 */
	private Details currentDetails;// 当前的Details对象
	/**
	 * Flipped only by onClick for the pager view id; onPhotoTap toggles visibility from the views'
	 * current state instead.
	 */
	private boolean display = true;
	private boolean showBottomTools = true;// 是否显示操作条
	/**
	 * Starts as the position in listDetails; imageInit lowers it to the position among image items
	 * only.
	 */
	private int index = 0;

	protected BroadcastReceiver downloadReceiver = new DownloadBroadReceiver();

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galnovik.android.downloading");
		// Registered on every resume and unregistered in onPause, so the receiver is never
		// registered twice.
		registerReceiver(downloadReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(downloadReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears whatever the singleton held before binding it to this activity as context and
		// response callback.
		DetailOperateFactory.getInstance().destory();
		DetailOperateFactory.getInstance().setParams(this, this);

		listDetails = PDetails.listDetails(getIntent().getParcelableArrayListExtra("files"));
		showBottomTools = getIntent().getBooleanExtra("showBottomTools", true);
		index = getIntent().getIntExtra("index", 0);

		// 如果没有带任何动态图片，关闭此页面
		if(listDetails != null && listDetails.size() != 0) {
			
			// An index past the end shows a message and closes the screen; a negative index is not
			// checked here.
			if (index >= listDetails.size()) {
				Utils.MessageBox(this, "展示对象在路上走丢了....");
				finish();
				return;
			}
			
			currentDetails = listDetails.get(index);
			// 动态加载布局文件
			boolean isImage = false;

			// 判断是否是动态缓存的图片
			if (currentDetails.isThumbExists() || "bt_jpg".equals(currentDetails.getIcon())) {
				// A cached thumbnail or the bt_jpg icon selects the image layout.
				isImage = true;
			}
			// 是图片显示图片布局
			if (isImage) {
				imageInit();
			} else {
				// Office-editable and PDF names get the auto-open layout; every other type gets
				// the fallback screen with manual actions.
				if (FileTypeUtils.checkCanOfficeEdit(currentDetails.getName()) || FileTypeUtils.checkIsPdf(currentDetails.getName())) {
					openFileInit();
					officeEdit(currentDetails);
				} else {
					failedOpenFileInit();
				}
			}
			// Created after the layout branch; onResponse dismisses both, so they must exist
			// before any operation replies.
			waitDialog = new WaitDialog(this);
			waitProgressDialog = new WaitProgressDialog(this);
			headBar = (HeadBar) findViewById(R.id.lw_headbar);

			headBar.getCenterTitleView().setText(currentDetails.getName());

			// The icon view may be absent in the image layout; setIcon ignores any failure.
			setIcon();
		} else {
			// listDetails 为空，提示传递参数错误
			Utils.MessageBox(this, "需要展示的信息不存在");
			finish();
		}
	}

	@Override
	public void finish() {
		// currentDetails stays null when the list was empty and onCreate finished early.
		if (currentDetails != null) {
			currentDetails.setStatus(7);
		}
		DetailOperateFactory.getInstance().destory();
		super.finish();
	}

	// 初始化图片的视图
	public void imageInit() {
		setContentView(R.layout.lw_activity_cloud_file_detail);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.lw_img_default)
				.build();
		options.shouldDelayBeforeLoading();

		// Only bt_jpg items go into the pager, and index drops by one for each non-image item
		// before the start. For example, with [doc, jpg, pdf, jpg] and index 3, two items are
		// skipped, so the index becomes 1: the second picture.
		final List<Details> pics = new ArrayList<Details>();
		final int start = index;
		for (int i = 0; i < listDetails.size(); i++) {
			Details detail = listDetails.get(i);
			if ("bt_jpg".equals(detail.getIcon())) {
				pics.add(detail);
			} else {
				if (start > i) {
					index--;
				}
			}
		}
		// 动态图片组件
		HackyViewPager mViewPager = (HackyViewPager) findViewById(R.id.lw_img_detail);
		ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, pics);
		imagePagerAdapter.setOnPhotoTapListener(this);
		mViewPager.setAdapter(imagePagerAdapter);
		mViewPager.setCurrentItem(index);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the actions and title pointed at the picture now on screen.
				currentDetails = pics.get(position);
				headBar.getCenterTitleView().setText(currentDetails.getName());
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		bottomTools = findViewById(R.id.lw_img_detail_bottomtools);
		if (!showBottomTools) {
			// INVISIBLE keeps the bar's layout space while hiding it.
			bottomTools.setVisibility(View.INVISIBLE);
		}
		bottomTools.findViewById(R.id.btnBottomDelete).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomLink).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomDownload).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomSetWallpaper).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomViewArtwork).setOnClickListener(this);

	}

	// 打开office或pdf的文件内容
	public void openFileInit() {
		setContentView(R.layout.lw_failed_open_file);
		bottomTools = findViewById(R.id.lw_img_detail_failed_bottomtools);
		// Reuses the fallback layout but hides the bar and the manual buttons, because officeEdit
		// opens or downloads the file at once.
		bottomTools.setVisibility(View.GONE);
		findViewById(R.id.continueDownload).setVisibility(View.GONE);
		findViewById(R.id.localOpen).setVisibility(View.GONE);
		findViewById(R.id.file_not_open_des).setVisibility(View.GONE);

		findViewById(R.id.icon).setVisibility(View.VISIBLE);
		findViewById(R.id.summary).setVisibility(View.GONE);
		
		findViewById(R.id.localOpen).setOnClickListener(this);
		findViewById(R.id.continueDownload).setOnClickListener(this);
	}

	// 初始化文件内容不可读取的view
	public void failedOpenFileInit() {
		setContentView(R.layout.lw_failed_open_file);
		bottomTools = findViewById(R.id.lw_img_detail_failed_bottomtools);
		bottomTools.findViewById(R.id.btnBottomLink).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomLocalOpen).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomDelete).setOnClickListener(this);
		findViewById(R.id.continueDownload).setOnClickListener(this);
		findViewById(R.id.localOpen).setOnClickListener(this);
		// Lets the local-open operation set the button state for this item before it is shown.
		DetailOperateFactory.getInstance().getLocalOpenOperate().setButtonState(currentDetails);

		// Without a summary, the type icon is shown; otherwise the summary text replaces it.
		if (currentDetails.getSummary() == null || "".equals(currentDetails.getSummary())) {
			findViewById(R.id.icon).setVisibility(View.VISIBLE);
			findViewById(R.id.summary).setVisibility(View.GONE);
		} else {
			findViewById(R.id.icon).setVisibility(View.GONE);
			findViewById(R.id.summary).setVisibility(View.VISIBLE);
			TextView textView = (TextView) findViewById(R.id.contentTV);
			textView.setText(currentDetails.getSummary());
		}
	}

	// 设置文件图标
	public void setIcon() {
		try {
			ImageView imageView = (ImageView) findViewById(R.id.icon);
			int resource = Utils.getResItByFileName(this, currentDetails.getFileType(), currentDetails.getName());
			imageView.setImageResource(resource);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lw_img_detail) {
			display = !display;
			// On show, the bottom bar returns to INVISIBLE rather than VISIBLE when the intent
			// disabled it.
			if (display) {
				headBar.setVisibility(View.VISIBLE);
				if (!showBottomTools) {
					bottomTools.setVisibility(View.INVISIBLE);
				} else {
					bottomTools.setVisibility(View.VISIBLE);
				}
			} else {
				headBar.setVisibility(View.GONE);
				bottomTools.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.btnBottomLink) {
			List<Details> listsDetails = new ArrayList<Details>();
			listsDetails.add(currentDetails);
			LinkOperate linkOperate = DetailOperateFactory.getInstance().getLinkOperate();
			// The dialog is shown before it receives the one-item list.
			linkOperate.show();
			linkOperate.setDetails(listsDetails);
		} else if (v.getId() == R.id.btnBottomDelete) {
			List<Details> list = new ArrayList<Details>();
			list.add(currentDetails);
			DetailOperateFactory.getInstance().getDeleteOperate().startFileDelete(list);
		} else if (v.getId() == R.id.btnBottomDownload) {
			// Checks run in order: network, SD card, then the Wi-Fi-only setting. Any failure
			// returns before the progress dialog appears.
			if (Utils.hasNoNet(CloudFileDetailActivity.this)) {
				Utils.MessageBox(CloudFileDetailActivity.this, getResources().getString(R.string.nonet));
				return;
			}
			if (Utils.hasNoSdcard(CloudFileDetailActivity.this)) {
				return;
			}
			// 如果系统设置是仅在wifi下上下载，且当前不是wifi状态，就不允许上下载
			if (MelridexContext.mSystemInfo.isWifiUpDown()) {
				if (!Utils.isWify(CloudFileDetailActivity.this)) {
					Utils.MessageBox(CloudFileDetailActivity.this, getResources().getString(R.string.lw_only_up_or_down_with_wifi_notice));
					return;
				}
			}
			waitProgressDialog.show();
			List<Details> dtlsList = new ArrayList<Details>();
			dtlsList.add(currentDetails);
			// Action 13 matches the onResponse case and the receiver branch that update this
			// download's progress.
			DetailOperateFactory.getInstance().getDownloadFileOperate().setAction(13);
			DetailOperateFactory.getInstance().getDownloadFileOperate().startDownLoad(dtlsList);
		} else if (v.getId() == R.id.btnBottomViewArtwork) {
			DetailOperateFactory.getInstance().getViewArtworkOperate().viewArtwork(currentDetails);
		} else if (v.getId() == R.id.btnBottomSetWallpaper) {
			DetailOperateFactory.getInstance().getSetWallpaperOperate().executeWallpaper(currentDetails);
		} else if (v.getId() == R.id.continueDownload) {
			DetailOperateFactory.getInstance().getContinueDownloadOperate().download(currentDetails);
		} else if (v.getId() == R.id.localOpen || v.getId() == R.id.btnBottomLocalOpen) {
			DetailOperateFactory.getInstance().getLocalOpenOperate().open(currentDetails);
		}
	}

	@Override
	public void onResponse(int action, Bundle data, boolean isSuccess, String notice, Object result, MelridexServerException exception) {
		// Each code goes back to the operation that issued it; codes 32–38 and 51 all belong to
		// the link operation.
		switch (action) {
		case 40:
			DetailOperateFactory.getInstance().getViewArtworkOperate().onResponse(action, data, isSuccess, notice, result, exception);
			break;
		case 13:
			DetailOperateFactory.getInstance().getDownloadFileOperate().onResponse(action, data, isSuccess, notice, result, exception);
			break;
		case 41:
			DetailOperateFactory.getInstance().getSetWallpaperOperate().onResponse(action, data, isSuccess, notice, result, exception);
			break;
		case 42:
			DetailOperateFactory.getInstance().getContinueDownloadOperate().onResponse(action, data, isSuccess, notice, result, exception);
			break;
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 51:
			DetailOperateFactory.getInstance().getLinkOperate().onResponse(action, data, isSuccess, notice, result, exception);
			break;
		case 16:
			DetailOperateFactory.getInstance().getDeleteOperate().onResponse(action, data, isSuccess, notice, result, exception);
			// After a delete reply, the screen closes, since the shown item may no longer exist.
			finish();
			break;
		}

		// Runs for every action code, including ones with no case above.
		waitDialog.dismiss();
		waitProgressDialog.dismiss();
	}

	@Override
	public WaitProgressDialog getWaitProgressDialog() {
		return waitProgressDialog;
	}

	@Override
	public WaitDialog getWaitDialog() {
		return waitDialog;
	}

	@Override
	public void onPhotoTap(View arg0, float arg1, float arg2) {
		if (headBar.getVisibility() == View.VISIBLE) {
			headBar.setVisibility(View.GONE);
		} else {
			headBar.setVisibility(View.VISIBLE);
		}

		// The bottom bar toggles on its own state, independent of the head bar, and honours
		// showBottomTools when reappearing.
		if(bottomTools.getVisibility()!=View.GONE){
			bottomTools.setVisibility(View.GONE);
		}else if(!showBottomTools){
			bottomTools.setVisibility(View.INVISIBLE);
		}else{
			bottomTools.setVisibility(View.VISIBLE);
		}
		
	}

	public void officeEdit(Details target) {
		String objPath = target.getObjectPath();
		// An existing local file at objectPath is opened; otherwise a continue-download (action
		// 42) is started.
		if (objPath != null 
				&& new File(objPath).exists()) {//文件已经下载
			DetailOperateFactory.getInstance().getLocalOpenOperate().open(currentDetails);
		} else {
			// 如果当前文件未下载，调用下载文件
			DetailOperateFactory.getInstance().getContinueDownloadOperate().download(currentDetails);
		}
	}

	public class DownloadBroadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.galnovik.android.downloading")) {
				// A broadcast without an action extra is treated as 13.
				Integer action = intent.getIntExtra("action", 13);
				if (action == 42) {
					String path = intent.getStringExtra("path");
					DetailOperateFactory.getInstance().getContinueDownloadOperate().onProgress(path);

				} else if (action == 40 || action == 41 || action == 13) {
					// Progress is read from currentDetails, not from the broadcast, for actions
					// 40, 41 and 13.
					waitProgressDialog.setProgress(currentDetails.getProgress());
				}
			}
		}
	}

}
