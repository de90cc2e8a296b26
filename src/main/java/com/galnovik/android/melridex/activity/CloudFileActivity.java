/*
 * Shows the user's cloud folders in a pull-to-refresh swipe list and runs download, move, delete,
 * rename, share-link, sort and filter actions on single rows or on a multi-selection. The activity
 * must be hosted in a CloudTabActivity, which owns the bottom toolbar. The current folder and the
 * path back to the root live in the LocalNavigation singleton. The work itself is done by operate
 * objects from the DialogFactory and SettingOperateFactory singletons. Those operates report back
 * through onResponse (routed by request id), through the ListOperateCallback methods such as add,
 * remove and notifyView, and through messages to mHandler. onCreate builds the views that
 * initDatas in onResume relies on.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.DetailsComparator;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.interf.list.ListAdapterCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.PDetails;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.operate.factory.SettingOperateFactory;
import com.galnovik.android.melridex.operate.listopen.OpenSoftDownOperate;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.galnovik.android.melridex.widget.swipelistview.BaseSwipeListViewListener;
import com.galnovik.android.melridex.widget.swipelistview.SwipeListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The suppressions cover the anonymous Handler in initMHandler and the String.format calls that
 * build the multi-select title without a Locale.
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class CloudFileActivity extends BaseHttpActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ListOperateCallback<Details>,ListParamsCallback, ListAdapterCallback{
	protected SwipeListView listView;
	private CloudFileAdapter adapter;
	// offset and limit are not read inside this class; other code reads them through the
	// ListParamsCallback getters and setters.
	private int offset = 0;
	private int limit = 10000;
	// sort and order are passed to every startLoadData call and to the DetailsComparator that
	// re-sorts added items, so the list and its later re-sorts use the same key and direction.
	protected int sort = 0;
	protected int order = 0;
	// Filter values 0 to 7 choose the root title in setCenterTitleByFilter; the value is also
	// passed to startLoadData.
	private int filter = 0;
	// Chooses the request made by pull-to-refresh: 8 starts a list-file request, 29 starts a
	// load-data request, and any other value does nothing.
	private int action = 8;
	private TextView tvFileCount;
	private TextView tvDirCount;
	private View bottomTools;
	// Holds the row index taken from a row button's tag the last time getSelectDetails or
	// getSelectDetailsList read one.
	private int position;
	private HeadBar headBar;
	// Comes from casting getParent(), so starting this activity outside a CloudTabActivity fails
	// with a ClassCastException in initView.
	private CloudTabActivity parent;
	// Time of the last upgrade check in epoch milliseconds; starting at 0 makes the first onResume
	// always run the check.
	private long lastCheckUpgrade = 0;
	public PullToRefreshSwipeListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = MelridexContext.application;
		setContentView(R.layout.lw_activity_cloud_file);
		// Clears the shared dialog factory and then binds this activity to it as both context and
		// callback, so the operates report to this instance.
		DialogFactory.getInstance().destory();
		DialogFactory.getInstance().setParams(this,this);
		SettingOperateFactory.getInstance().destory();
		setAction(8);
		// The navigation stack is reset to the root before any view or load uses the current
		// folder.
		resetNavigation();
		initView();
		// initListView must run before initDatas in onResume, because initDatas writes to
		// tvFileCount, tvDirCount and listView.
		initListView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds both factories to this activity on every resume, then rebuilds the filter
		// popups, the sort list and the search UI.
		DialogFactory.getInstance().setParams(this, this);
		DialogFactory.getInstance().getFilterOperate().initAllPopup();
		DialogFactory.getInstance().getSortListOperate().create();
		DialogFactory.getInstance().getSearchOperate().initSearch();
		SettingOperateFactory.getInstance().setParams(this);
		// 3600000 ms is one hour. With the last check at T, a resume at T+30 min skips the check
		// and a resume at T+61 min runs it and moves the timestamp forward.
		if(lastCheckUpgrade+3600000L<(new Date().getTime())){
			lastCheckUpgrade = (new Date().getTime());
			if(MelridexContext.application!=null){
				SettingOperateFactory.getInstance().setParams(this);
				SettingOperateFactory.getInstance().getUpgradeOperate().checkUpgrade();
			}
		}
		// initDatas also applies the pending additions and deletions kept in LocalNavigation each
		// time the screen comes back.
		initDatas();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered while the factory still holds the operate, before destory()
		// clears the factory.
		DialogFactory.getInstance().getWpsOpenOfficeOperate().unRegisterReceiver();
		DialogFactory.getInstance().destory();
		super.onDestroy();
		
	}

	// The five bottom buttons belong to the parent's toolbar view, not to this layout, so their
	// clicks reach onClick only through the listeners set here.
	private void initView() {
		headBar = ((HeadBar) findViewById(R.id.lw_headbar));
		parent = (CloudTabActivity)getParent();
		findViewById(R.id.btnSort).setOnClickListener(this);
		headBar.getRightItem().setOnClickListener(this);
		headBar.getCenterView().setOnClickListener(this);
		headBar.getLeftItem().setOnClickListener(this);
		bottomTools = parent.getBottomToolsView();
		bottomTools.findViewById(R.id.btnBottomDelete).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomLink).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomRename).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomMove).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomDownload).setOnClickListener(this);
		getBottomTools().findViewById(R.id.btnBottomDelete).setEnabled(true);
		getBottomTools().findViewById(R.id.btnBottomDownload).setEnabled(true);
		getBottomTools().findViewById(R.id.btnBottomRename).setEnabled(true);
		getBottomTools().findViewById(R.id.btnBottomMove).setEnabled(true);
		getBottomTools().findViewById(R.id.btnBottomLink).setEnabled(true);
	}

	
	// Routes each server response by request id to the operate that handles it. Ids 32 to 37 and
	// 51 all go to the link operate, and unknown ids are ignored.
	@Override
	public void onResponse(int id, Bundle bundle, boolean success, String value, Object obj,MelridexServerException e) {
		switch (id) {
		case 8:
			DialogFactory.getInstance().getListFileOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 13:
			DialogFactory.getInstance().getDownloadFileOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 9:
			DialogFactory.getInstance().getCreateFolderOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 10:
			DialogFactory.getInstance().getUploadFileOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 15:
			DialogFactory.getInstance().getRenameOperate().onResponse(id, bundle, success, value, obj, e);
			// The rename toast is shown on both outcomes, choosing the success or failure text
			// from the success flag.
			String info = success ? "修改成功":"修改失败";
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		break;
		case 16:
			
			DialogFactory.getInstance().getDeleteOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 21:
			// The upgrade operate's check-tip flag is turned off before the response is passed to
			// it.
			SettingOperateFactory.getInstance().getUpgradeOperate().setShowCheckTip(false);
			SettingOperateFactory.getInstance().getUpgradeOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 32:
			DialogFactory.getInstance().getLinkOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 33:
			DialogFactory.getInstance().getLinkOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 34:
			DialogFactory.getInstance().getLinkOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 35:
			DialogFactory.getInstance().getLinkOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 36:
			DialogFactory.getInstance().getLinkOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 37:
			DialogFactory.getInstance().getLinkOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 51:
			DialogFactory.getInstance().getLinkOperate().onResponse(id, bundle, success, value, obj, e);
		break;
		case 39: 
			DialogFactory.getInstance().getMoveFileOperate().onResponse(id, bundle, success, value, obj, e);
			break;
		case 29: 
			// The load-data operate is pointed at the current navigation folder before it handles
			// the response, so results apply to the folder now on screen.
			DialogFactory.getInstance().getLoadDataOperate().setCurrentDetails(LocalNavigation.getInstance().getCurrentDetails())
						.onResponse(id, bundle, success, value, obj, e);
			break;
		default:
			break;
		}
	}

	// Builds the footer with the file and folder counts and the empty view, and wires row taps,
	// swipe closing and pull-to-refresh.
	private void initListView() {
		View footView = this.getLayoutInflater().inflate(R.layout.lw_list_cloud_foot, null);
		lv = (PullToRefreshSwipeListView)findViewById(R.id.lv);  
        View empty= this.getLayoutInflater().inflate(R.layout.empty, null);  
        lv.setEmptyView(empty);
        // The no-file text view is looked up in the activity layout, not in the separately
        // inflated empty view.
        TextView nofile_tv = (TextView) findViewById(R.id.nofile_tv);
        nofile_tv.setText(this.getResources().getText(R.string.no_file_bg_text));
        // The progress bar stays visible until a handler message or hideWait clears it after the
        // first load.
        showWait();
		listView = lv.getRefreshableView();
		listView.addFooterView(footView);
		footView.setVisibility(View.VISIBLE);
		listView.requestFocus();
		tvFileCount = (TextView) footView.findViewById(R.id.tvFileCount);
		tvDirCount = (TextView) footView.findViewById(R.id.tvDirCount);
		// A tap on a row's front view passes its position to toggleSelected unchanged, while
		// onItemClick shifts the position down by one first.
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				toggleSelected(position);
			}
		});
		listView.setOnItemClickListener(this);  
		 // Add an end-of-list listener  
		lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {  
            @Override  
            public void onLastItemVisible() {  
            }  
        });  
        lv.setOnScrollListener(lv.getRefreshableView().getScrollListener());  
        lv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<SwipeListView>() {  
  
            @Override  
            public void onPullEvent(PullToRefreshBase<SwipeListView> refreshView,PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {  
                // Starting a pull closes any row that was swiped open.
                refreshView.getRefreshableView().closeOpenedItems();  
            }  
        });  
        // Set a listener to be invoked when the list should be refreshed.  
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {  
            @Override  
            public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {     
                // The refresh header shows the current date and time in abbreviated form as the
                // last-updated label.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),  
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);  
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); 
                LocalNavigation navigation = LocalNavigation.getInstance();
        		Details details = navigation.getCurrentDetails();
        		if(getAction() == 8){
        			DialogFactory.getInstance().getListFileOperate().startListFile(details);
        		}else if(getAction() == 29){
        			// In load-data mode the wait indicator is turned off before reloading, because
        			// the pull header already shows progress.
        			DialogFactory.getInstance().getLoadDataOperate().setCanShowWait(false);
        			DialogFactory.getInstance().getLoadDataOperate().setCurrentDetails(details).startLoadData(filter,getSort(),getOrder());
        		}
            }  
        });  
	}
	
	
	// The stack invariant is that the first entry is the root "/" Details. A stack of size 1 means
	// the user is at the root, which fallback and the header title logic rely on.
	private void resetNavigation(){
		LocalNavigation navigation = LocalNavigation.getInstance();
		String rootpath = "/";
		Details details = new Details(rootpath, "retreat");
		navigation.setCurrentDetails(details);
		navigation.getNavigations().clear();
		navigation.getNavigations().add(details);
	}
	
	// Pushes the opened folder onto the stack and makes it current.
	private void updateNavigation(Details details){
		LocalNavigation navigation = LocalNavigation.getInstance();
		navigation.getNavigations().add(details);
		freshNavigation(details, navigation);
	}
	
	// At the root the title follows the filter, the drop-down arrow shows and the back item hides;
	// inside a folder the title is the folder name and the back item shows.
	private void freshNavigation(Details details,LocalNavigation navigation){
		navigation.setCurrentDetails(details);
		if("/".equalsIgnoreCase( details.getPath()) ){
			setCenterTitleByFilter(this.filter);
			headBar.getCenterDownArrowView().setVisibility(View.VISIBLE);
			headBar.getLeftItem().setVisibility(View.GONE);
		}else{
			headBar.getCenterTitleView().setText(details.getName());
			headBar.getCenterDownArrowView().setVisibility(View.GONE);
			headBar.getLeftItem().setVisibility(View.VISIBLE);
		}
	}
	
	
	// Only the first call creates the adapter and starts the load. Every call then removes pending
	// deletions and adds pending additions whose parent is the current folder. Both pending lists
	// are cleared at the end, so each entry is applied at most once and additions for other
	// folders are dropped.
	private void initDatas(){
		if (adapter == null) {
			adapter = new  CloudFileAdapter(this,new ArrayList<Details>());
			tvFileCount.setText(new StringBuilder(Integer.toString(0)).append("个文件").toString());
			tvDirCount.setText(new StringBuilder(Integer.toString(0)).append("个文件夹").toString());
			adapter.setItemClick(this);
			listView.setAdapter(adapter);
			DialogFactory.getInstance().getLoadDataOperate().setCurrentDetails(LocalNavigation.getInstance().getCurrentDetails()).startLoadData(filter,sort,order);
		}
		List<Details> dels  = LocalNavigation.getInstance().getDeleteList();
		for(int i=0;i<dels.size();i++){
			adapter.remove(dels.get(i));
		}
		List<Details> adds = LocalNavigation.getInstance().getAddList();
		Details currentDetails = LocalNavigation.getInstance().getCurrentDetails();
		if(currentDetails!=null){
			freshNavigation(currentDetails, LocalNavigation.getInstance());
		}
		boolean updated = false;
		for(int i=0;i<adds.size();i++){
			Details details=adds.get(i);
			// Example: with the current folder ID 5 and pending items whose parent IDs are 5 and
			// 7, only the first is added, and only if the adapter does not already hold it.
			if(details.getParentID()==currentDetails.getID()){
				if(adapter.getPosition(details)<0){
					adapter.add(details);
					updated = true;
				}
			}
		}
		if(updated){
			
			// The list is re-sorted only when something was added, so new items take their sorted
			// place instead of staying at the end.
			DetailsComparator comparator = new DetailsComparator();
			comparator.setMode(order);
			comparator.setSort(sort);
			adapter.sort(comparator);
		}
		adds.clear();
		dels.clear();
	}

	
	// Position 0 maps to row 0 and any higher position maps to position minus one, so a tap at
	// position 3 toggles row 2. A position at or beyond the adapter count passes the check only in
	// multi-select mode.
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,long id) {
		if((position<adapter.getCount()) || (adapter.getIsMuliMode())){
			int index = position;
			index = index-1<0 ? index:index-1;
			toggleSelected(index);
		}
	}
	
	// In multi-select mode a tap toggles the row and updates the right label and the count title.
	// Otherwise a folder (fileType above 0) is opened and a file is handed to OpenSoftDownOperate.
	// Indexes at or beyond the adapter count are ignored.
	public void toggleSelected(int position){
		Log.e("this", "选中逻辑"+position);
		if(position<adapter.getCount()){
			if(adapter.getIsMuliMode()){//如果已经是多选模式
				adapter.toggleSelected(position);
				// The right label reads "全选" while some rows are unselected and "取消" once every
				// row is selected, which drives the next step of toggleSelectedByRight.
				if(adapter.getSelectedCount()<adapter.getCount()){
					headBar.getRightItem().setText("全选");
				}else if (adapter.getSelectedCount()==adapter.getCount()) {
					headBar.getRightItem().setText("取消");
				}
				String title = String.format(getResources().getString(R.string.lw_multi_selected_title), adapter.getSelectedCount());
				headBar.getCenterTitleView().setText(title);
				adapter.getSelectedItems();
				adapter.getSelectFileCountInteger();
				adapter.getSelectFolderCountInteger();
			}else{
				Details details = adapter.getItem(position);
				if(details.getFileType()>0){ //点击的是文件夹，一律进入下一层目录，不选中
					// Opening a folder zeroes the footer counts, pushes the folder, closes swiped
					// rows and empties the adapter before the new folder's contents are loaded.
					tvFileCount.setText(new StringBuilder(Integer.toString(0)).append("个文件").toString());
					tvDirCount.setText(new StringBuilder(Integer.toString(0)).append("个文件夹").toString());
					updateNavigation(details);
					closeOpenedItems();
					adapter.clear();
					DialogFactory.getInstance().getLoadDataOperate().setCurrentDetails(details).startLoadData(filter,sort,order);
				}else{
					List<Details> lDetails = new ArrayList<Details>();
					// An image file with a thumbnail opens inside the list of all images, and
					// position becomes its index within that list rather than within the whole
					// adapter.
					if(details.getFileType() == 0 && details.isThumbExists()){//是文件，并且有图片缩略图或原图
						lDetails = adapter.getAllImages();
						position = adapter.getImagesPostion(position);
				
					}else{
						lDetails.add(details);
					}
					OpenSoftDownOperate opDownOperate = DialogFactory.getInstance().getOpenSoftDownOperate();
					opDownOperate.open(lDetails);
					// The detail screen opens only when the operate reports that no download is
					// needed first.
					if(!opDownOperate.isNeedDown()){
						Intent it = new Intent(this, CloudFileDetailActivity.class);
						it.putParcelableArrayListExtra("files",  (ArrayList)PDetails.listPDetails(lDetails));
							// A one-element list always opens at index 0; for example, a plain
							// file tapped at row 7 still opens at index 0.
							it.putExtra("index", lDetails.size()==1 ? 0 : position);
						this.startActivityForResult(it, 0);
					}
				}
			}
		}
	}
	// Each action exists as a row button (btnList*, whose tag holds the row index) and as a bottom
	// toolbar button (btnBottom*, which acts on the multi-selection). The helper methods choose
	// between the two by comparing the clicked id with the row button's id.
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if((id == R.id.btnListDownload)||(id == R.id.btnBottomDownload)){
			// The opened row is closed with an animation time of 1 and the animation time is then
			// set to 0.
			listView.setAnimationTime(1);
			closeOpenedItems();
			listView.setAnimationTime(0);
			List<Details> listsDetails = getSelectDetailsList(id,R.id.btnListDownload,v);
			Log.e("this", "文件下载:"+listsDetails.size());
			if(listsDetails.size()>0){
				// Multi-select mode is left before the download starts, so the toolbar hides and
				// the header resets.
				toggleMutliHiden();
				DialogFactory.getInstance().getDownloadFileOperate().startDownLoad(listsDetails);
			}else{
				Toast.makeText(this,"请先选择需要下载的内容！", Toast.LENGTH_SHORT).show();
			}
		}else if((id == R.id.btnBottomMove)||(id == R.id.btnListMove)){
			Log.e("this", "文件夹移动");
			List<Details> listsDetails = getSelectDetailsList(id,R.id.btnListMove,v);
			if(listsDetails.size()>0){
				toggleMutliHiden();
				DialogFactory.getInstance().getMoveFileOperate().startMoveSelect(listsDetails);
			}else{
				Toast.makeText(this,"请先选择需要移动的内容", Toast.LENGTH_SHORT).show();
			}
		}else if((id == R.id.btnBottomDelete)||(id == R.id.btnListDelete)){ 
			Log.e("this", "删除");
			List<Details> listsDetails = getSelectDetailsList(id,R.id.btnListDelete,v);
			if(listsDetails.size()>0){
				toggleMutliHiden();
				DialogFactory.getInstance().getDeleteOperate().startFileDelete(listsDetails);
			}else{
				Toast.makeText(this,"请先选择需要刪除的内容！", Toast.LENGTH_SHORT).show();
			}
		}else if(id == R.id.btnListRename){
			Details details = this.getSelectDetails(id,R.id.btnListRename,v);
			revertTopStatus();
			DialogFactory.getInstance().getRenameOperate().show();
			DialogFactory.getInstance().getRenameOperate().setRenameText(details);
			DialogFactory.getInstance().getRenameOperate().setDetails(details);
		}else if(id == R.id.btnBottomRename){
			Log.e("this", " 重命名弹出dialog");
			List<Details> secectList = adapter.getSelectedItems();
			// Bottom-bar rename needs exactly one selected item. Passing btnListRename as the
			// comparison id makes getSelectDetails return the first selected item rather than read
			// a tag.
			if(secectList.size()>1){
				Toast.makeText(this,"对不起,不能同时重命名多个文件！", Toast.LENGTH_SHORT).show();
			}else if(secectList.size()<1){
				Toast.makeText(this,"请先选择需要重命名的内容！", Toast.LENGTH_SHORT).show();
			}else{
				Details details = this.getSelectDetails(id,R.id.btnListRename,v);
				revertTopStatus();
				DialogFactory.getInstance().getRenameOperate().show();
				DialogFactory.getInstance().getRenameOperate().setRenameText(details);
				DialogFactory.getInstance().getRenameOperate().setDetails(details);
			}
		}else if((id == R.id.btnListLink) || (id == R.id.btnBottomLink)){
			Log.e("this", "  弹出外链操作");
			List<Details> listsDetails = getSelectDetailsList(id,R.id.btnListLink,v);
			if(listsDetails.size()>0){
				LinkOperate linkOperate = DialogFactory.getInstance().getLinkOperate();
				linkOperate.setDetails(listsDetails);
				linkOperate.show();
				toggleMutliHiden();
			}else{
				Toast.makeText(this,"请先选择需要分享的内容！", Toast.LENGTH_SHORT).show();
			}
			// Swiped-open rows are closed whether or not anything was selected for sharing.
			closeOpenedItems(); 
		}else if(id == R.id.btnSort){
			DialogFactory.getInstance().getSortListOperate().show((View)v.getParent());
			v.setSelected(true);
		}else if(id == R.id.lw_head_btn_right){
			 toggleSelectedByRight(v);
		} else if(id == headBar.getCenterView().getId()){
			LocalNavigation navigation = LocalNavigation.getInstance();
			int length =  navigation.getNavigations().size();
			// The filter popup opens only at the root and outside multi-select mode, because
			// filters apply to the root listing.
			if(length<=1 && !adapter.getIsMuliMode()){
				DialogFactory.getInstance().getFilterOperate().show();
			}
		}else if(id == R.id.lw_btn_head_left){
			fallback();
		}
	}

	// The right header item works as a three-step cycle keyed on its label. From any other label,
	// such as "编辑", it enters multi-select with the label "全选". "全选" selects every row and changes
	// the label to "取消". "取消" clears the selection, leaves multi-select and restores "编辑".
	private void toggleSelectedByRight(View v) {
		if(adapter!=null){
			listView.closeOpenedItems();
			// The button's selected state follows the bottom toolbar's visibility as it was before
			// this toggle.
			v.setSelected((bottomTools.getVisibility()==View.VISIBLE)?true : false);
			if("全选".equalsIgnoreCase(headBar.getRightItem().getText().toString())){
				headBar.getRightItem().setText("取消");
				adapter.toggleSelectedAll(true);
				String title = String.format(getResources().getString(R.string.lw_multi_selected_title), adapter.getSelectedCount());
				headBar.getCenterTitleView().setText(title);
				headBar.setShowDownArrow(false);
				adapter.getSelectedItems();
				adapter.getSelectFileCountInteger();
				adapter.getSelectFolderCountInteger();
			}else if ("取消".equalsIgnoreCase(headBar.getRightItem().getText().toString())) {
				headBar.getRightItem().setText("编辑");
				adapter.clearSelected();
				adapter.toggleMutliMode();
				setCenterTitleByFilter(filter);
				headBar.setShowDownArrow(true);
				parent.displayBottomTools(adapter.getIsMuliMode());
				LocalNavigation navigation = LocalNavigation.getInstance();
				int length = navigation.getNavigations().size();
				// Inside a folder the title goes back to the folder name without the arrow,
				// replacing the filter title set just above.
				if(length>1){
					Details details = navigation.getCurrentDetails();
					headBar.getCenterTitleView().setText(details.getName());
					headBar.setShowDownArrow(false);
				}
			}else{
				headBar.setShowDownArrow(false);
				headBar.getRightItem().setText("全选");
				String title = String.format(getResources().getString(R.string.lw_multi_selected_title), adapter.getSelectedCount());
				headBar.getCenterTitleView().setText(title);
				adapter.toggleMutliMode();
				parent.displayBottomTools(adapter.getIsMuliMode());
			}
			
			
			// In multi-select, pull-to-refresh and swiping are disabled (swipe mode 0) so taps
			// only select. Otherwise swipe mode 3 and pull-from-start are restored.
			if(adapter.getIsMuliMode()){
				lv.setMode(PullToRefreshBase.Mode.DISABLED);  
                lv.getRefreshableView().setSwipeOpenOnLongPress(false);  
                lv.getRefreshableView().setSwipeMode(0);  
			}else{
				lv.getRefreshableView().setSwipeOpenOnLongPress(true);  
                lv.getRefreshableView().setSwipeMode(3);  
                lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);  
			}
			
			closeOpenedItems();
		
		}
	}

	
	// Reads the row index from the view's Integer tag when the clicked id matches itemId;
	// otherwise returns the first selected item. Callers must make sure one item is selected,
	// since the first element of the selection is read without a check.
	public Details getSelectDetails(int currentItemId,int itemId,View v){
		Details details = null;
		if(currentItemId==itemId){
			int pos = ((Integer)v.getTag()).intValue();
			position = pos;
			details = adapter.getItem(pos);
		}else {
			details = adapter.getSelectedItems().get(0);
		}
		return details;
	}

	// Returns a one-element list for a row button, or the adapter's current selection for a
	// toolbar button, which may be empty; callers test the size.
	public List<Details> getSelectDetailsList(int currentItemId,int itemId,View v){
		List<Details> detailsList = null;
		if(currentItemId==itemId){
			int pos = ((Integer)v.getTag()).intValue();
			position = pos;
			detailsList = new ArrayList<Details>();
			detailsList.add(adapter.getItem(pos));
		}else {
			detailsList = adapter.getSelectedItems();
		}
		Log.e("this", "选中："+detailsList.size());
		return detailsList;
	}
	
	// Filter values 0 to 7 each pick a title string; any other value keeps the default files
	// title.
	public void setCenterTitleByFilter(Integer filter){
		String title = this.getResources().getString(R.string.lw_clould_files);
		switch (filter) {
		case 0:
				title = this.getResources().getString(R.string.lw_clould_files);
				break;
		case 1:
				title = this.getResources().getString(R.string.lw_cloud_filt_image);
				break;
		case 2:
				title = this.getResources().getString(R.string.lw_cloud_filt_document);
				break;
		case 3:
				title = this.getResources().getString(R.string.lw_cloud_filt_video);
				break;
		case 4:
				title = this.getResources().getString(R.string.lw_cloud_filt_music);
				break;
		case 5:
				title = this.getResources().getString(R.string.lw_cloud_filt_application);
				break;
		case 6:
				title = this.getResources().getString(R.string.lw_cloud_filt_archive);
				break;
		case 7:
				title = this.getResources().getString(R.string.lw_cloud_filt_favavorite);
				break;
		default:
			break;
		}
		headBar.getCenterTitleView().setText(title);
	}
	
	@Override
	public void notifyView(boolean c) {
		// The file count is the total minus the folders, so 12 items with 4 folders show 8 files
		// and 4 folders.
		tvFileCount.setText(new StringBuilder(Integer.toString(adapter.getCount() - adapter.getFolderCount())).append("个文件").toString());
		tvDirCount.setText(new StringBuilder(Integer.toString(adapter.getFolderCount())).append("个文件夹").toString());
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
		if(c){
			// The pull-to-refresh header is closed only when c is true; notifyView() without
			// arguments always closes it.
			lv.onRefreshComplete();
		}
		LocalNavigation navigation = LocalNavigation.getInstance();
		navigation.getNavigations().size();
	}
	
	@Override
	public void notifyView() {
		tvFileCount.setText(new StringBuilder(Integer.toString(adapter.getCount() - adapter.getFolderCount())).append("个文件").toString());
		tvDirCount.setText(new StringBuilder(Integer.toString(adapter.getFolderCount())).append("个文件夹").toString());
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
		lv.onRefreshComplete();
		LocalNavigation navigation = LocalNavigation.getInstance();
		navigation.getNavigations().size();
	}

	
	// The handler receives the operates' results on the main thread. Its branches remove or add a
	// Details carried in msg.obj, refresh the list, hide the wait indicator (showing the empty
	// hint when no rows exist), or start a list-file request when the network is available.
	@Override
	public void initMHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 65539:
					if(adapter.getCount()==0){
						hideWait(true);
					}else{
						hideWait(false);
					}
					break;
				case 5:
					Details delL = (Details) msg.obj;
					adapter.remove(delL);
					
					break;
				case 12:
					adapter.notifyDataSetChanged();
					break;
				case 2:
					Details add = (Details) msg.obj;
					adapter.add(add);
					break;
				case 65538:
					// With no network the wait indicator is hidden instead of starting a list-file
					// request.
					if (Utils.hasNoNet(MelridexContext.cxt)) {
						hideWait();
					} else {
						LocalNavigation navigation = LocalNavigation.getInstance();
						Details details = navigation.getCurrentDetails();
						DialogFactory.getInstance().getListFileOperate().startListFile(details);
					}
					break;
				case 65537:
					hideWait(false);
					notifyView();
					break;
				case -100:
					Utils.MessageBox(CloudFileActivity.this,CloudFileActivity.this.getResources().getString(R.string.selected_info));
					break;
				default:
					break;
				}
			}
		};
	}

	 // Acts only in multi-select mode. It leaves that mode, resets the right label, restores pull
	 // and swipe settings and puts back the root or folder title.
	 private void revertTopStatus(){
			if(adapter != null){
				if(adapter.getIsMuliMode()){//如果已经是多选模式
					headBar.getRightItem().setText("编辑");
					adapter.clearSelected();
					adapter.toggleMutliMode();
					parent.displayBottomTools(adapter.getIsMuliMode());
					// toggleMutliMode has just flipped the mode, so this branch tests the
					// resulting mode, which is normally off.
					if(adapter.getIsMuliMode()){
						lv.getRefreshableView().setSwipeOpenOnLongPress(false);
						lv.setMode(PullToRefreshBase.Mode.DISABLED);  
		                lv.getRefreshableView().setSwipeMode(0);  
					}else{
						lv.getRefreshableView().setSwipeOpenOnLongPress(true);  
		                lv.getRefreshableView().setSwipeMode(3);  
		                lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);  
					}
					LocalNavigation navigation = LocalNavigation.getInstance();
					if(navigation.getNavigations().size()<=1){
						setCenterTitleByFilter(filter);
						headBar.getCenterDownArrowView().setVisibility(View.VISIBLE);
						headBar.setShowDownArrow( true);
					}else{
						headBar.getCenterTitleView().setText(navigation.getCurrentDetails().getName());
						headBar.setShowDownArrow( false);
					}
					
				}
			}
		}
	
	// In multi-select mode this only leaves that mode. Otherwise it pops one folder: with a stack
	// of 3 it removes index 2, makes index 1 current and reloads it. At the root it cancels
	// loading and finishes the activity.
	private void fallback() {
		if(adapter != null && adapter.getIsMuliMode()){//如果已经是多选模式
			headBar.getRightItem().setText("编辑");
			adapter.clearSelected();
			adapter.toggleMutliMode();
			setCenterTitleByFilter(filter);
			headBar.setShowDownArrow( true);
			parent.displayBottomTools(adapter.getIsMuliMode());
			if(adapter.getIsMuliMode()){
				lv.setMode(PullToRefreshBase.Mode.DISABLED);
				lv.getRefreshableView().setSwipeMode(0);
				lv.getRefreshableView().setSwipeOpenOnLongPress(false);
			}else{
				lv.getRefreshableView().setSwipeOpenOnLongPress(true);  
				lv.getRefreshableView().setSwipeMode(3);  
				lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);  
			}
			closeOpenedItems();
		
		}else{
			LocalNavigation navigation = LocalNavigation.getInstance();
			int length = navigation.getNavigations().size();
			if(length>1){
				navigation.getNavigations().remove(length-1);
				Details details = navigation.getNavigations().get(length-2);
				navigation.setCurrentDetails(details);
				headBar.getCenterTitleView().setText(details.getName());
				headBar.getCenterDownArrowView().setVisibility(View.INVISIBLE);
				closeOpenedItems();
				adapter.clear();
				DialogFactory.getInstance().getLoadDataOperate().setCurrentDetails(details).startLoadData(filter,sort,order);
			}
			// After a pop that reaches the root, the root title, the arrow and the hidden back
			// item are restored.
			if(navigation.getNavigations().size()<=1){
					setCenterTitleByFilter(filter);
					headBar.getCenterDownArrowView().setVisibility(View.VISIBLE);
					headBar.getLeftItem().setVisibility(View.GONE);
			}
			// length is the stack size taken before the pop, so going back from a folder to the
			// root does not finish the activity; only a back press at the root does.
			if(length<=1){
				DialogFactory.getInstance().getLoadDataOperate().cancel();
				this.finish();
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MLog.i("onActivityResult", "aaaa");
		// Results, including those from the detail screen started with request code 0, are
		// forwarded to the dialog factory for its operates to handle.
		DialogFactory.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void insert(Details details, Integer index) {
		// The index argument is not used; the item is always inserted at the top.
		adapter.insert(details, 0);
		notifyView();
	}

	@Override
	public void remove(Details details) {
		adapter.remove(details);
	}

	@Override
	public CloudFileAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void add(Details details) {
		adapter.add(details);
		notifyView();
	}

	@Override
	public MyApplication getmApplication() {
		return super.getmApplication();
	}

	@Override
	public boolean isExist(Details details) {
		return adapter.isExist(details);
	}


	@Override
	public void refresh() {
		LocalNavigation navigation = LocalNavigation.getInstance();
		Details details = navigation.getCurrentDetails();
		DialogFactory.getInstance().getListFileOperate().startListFile(details);
	}

	// revertTopStatus already leaves multi-select. The check afterwards forces the mode off and
	// hides the toolbar if the adapter still reports it on.
	private void toggleMutliHiden(){
		revertTopStatus();
		if(adapter.getIsMuliMode()){
			adapter.setMuliMode(false);
			parent.displayBottomTools(false);
			headBar.getRightItem().setText("编辑");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back is routed to fallback and consumed; other keys go to default handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK ){
			 fallback();
			 return true;
		 }
		return super.onKeyDown(keyCode, event);
	}
	public void closeOpenedItems(){
		listView.closeOpenedItems();
	}
	
	public View getBottomTools(){
		return this.bottomTools;
	}
	
	public int activityType(){
		return MelridexConst.ACTIVITY_CLOUD_FILE;
	}

	public void setAdapter(CloudFileAdapter adapter) {
		this.adapter = adapter;
	}

	
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public int getFilter() {
		return filter;
	}

	@Override
	public void setFilter(int filter) {
		this.filter = filter;
	}

	@Override
	public int getLimit() {
		return limit;
	}

	@Override
	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	@Override
	public void showWait() {
		findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		findViewById(R.id.no_file).setVisibility(View.GONE);
	}

	@Override
	public void hideWait(boolean c) {
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		if(c){
			findViewById(R.id.no_file).setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void hideWait() {
		if(adapter.getCount()==0){
			hideWait(true);
		}else{
			hideWait(false);
		}
	}
	@Override
	public void onResult(int resultCode, Bundle c,String msg,Object obj) {
		super.onResult(resultCode, c,msg,obj);
	}


}
