/*
 * Runs the photo backup screen. It shows how many images are backed up, and it keeps the
 * auto-backup and WiFi-only switches in ActionDB and mirrors them in the BackupRealtime singleton
 * that the backup task reads. Picking albums by hand adds their paths to the service's watch list
 * and starts BackUpTask. The total count first comes from the "imgcount" intent extra. A count
 * operation later refreshes it: its server reply arrives in onResponse and is forwarded to the
 * operation, which was handed this activity's handler. While the screen is in the foreground,
 * backup broadcasts drive the progress ring and the sent and needed counters.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.base.BaseAuthenticateActivity;
import com.galnovik.android.melridex.adapter.PhotoBackUpImageAdapter;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.model.PDetails;
import com.galnovik.android.melridex.operate.autobackImage.CountOperate;
import com.galnovik.android.melridex.operate.factory.AutobackupImageOperateFactory;
import com.galnovik.android.melridex.task.images.BackUpTask;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.CircleProgressBar;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.Count;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PhotoBackupActivity extends BaseAuthenticateActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static Integer BACKUP_START = 0;
    public static Integer BACKUP_ALL = 1;
    public static Integer BACKUP_SECTION = 2;
	private PhotoBackUpImageAdapter adapter;
	private CircleProgressBar upProgressBar;
	private TextView needSend;
	private TextView countSend;
	private View sendinfoView;
	private TextView totalCountView;
	/**
	 * Label prefix for the total count, loaded in onCreate. Handler cases 2 and 5 append a number
	 * to it.
	 */
	private String jumpstr = null;
    Integer totalcount = 0;
    private HeadBar headBar;
    CheckBox checkBox ; //自动备份开关
    CheckBox checkBoxMode ; //自动备份模式      
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = MelridexContext.application;
		setContentView(R.layout.lw_activity_photo_backup);
		
		
		headBar = (HeadBar) findViewById(R.id.lw_headbar);
        headBar.getRightItem().setOnClickListener(this);
        
        upProgressBar = (CircleProgressBar) findViewById(R.id.lw_photo_upload_progress);
        upProgressBar.setSubtractLine(6);

		jumpstr = getString(R.string.lw_photo_back_totalcount);
		totalCountView = (TextView) findViewById(R.id.lw_backup_total_count);
		needSend = (TextView) findViewById(R.id.lw_photo_upload_needsend);
		countSend = (TextView) findViewById(R.id.lw_photo_upload_countsend);
		sendinfoView = findViewById(R.id.lw_photo_uploading_view);
		
		// init runs before the intent count is shown. The extra's value stays as the label until a
		// handler message with what 2 or 5 replaces it.
		init();

		// A missing extra counts as "0". A non-numeric string makes Integer.valueOf throw. For
		// example, "12" shows as the label followed by 12.
		String incount = getIntent().getStringExtra("imgcount");
		if(incount == null)
		    incount = "0";
		totalcount = Integer.valueOf(incount);
        totalCountView.setText(new StringBuilder(jumpstr).append(totalcount));
        
	}

	/**
	 * Created once per activity. It is registered in onResume and unregistered in onPause, so it
	 * updates views only while the screen is visible.
	 */
	protected BroadcastReceiver backupImagesReceiver = new UploadBroadReceiver();

    @Override
    protected void onDestroy() {
        // Releases the factory's operations when the screen goes away. requestCount also calls
        // destory before it rebinds the factory.
        AutobackupImageOperateFactory.getInstance().destory();
        super.onDestroy();
    }
	public void init() {
		@SuppressWarnings("unused")
        int desiredPhotoHeight = getResources().getDimensionPixelSize(R.dimen.lw_photo_activity_gridview_height);
		adapter = new PhotoBackUpImageAdapter(this);
		adapter.clear();
		// The server count is asked for here only when opened from the entry screen. Otherwise
		// configEnd sends the request once configuration succeeds with flag 18.
		if(fromEntry){
		    requestCount();
		}
		findViewById(R.id.btnChoosePhoto).setOnClickListener(this);//手动备份
		
		checkBox = (CheckBox)findViewById(R.id.switchAutobackup);
        checkBox.setOnClickListener(this); //自动备份按钮
		
        checkBoxMode = (CheckBox)findViewById(R.id.switchAutobackupMode);
        checkBoxMode.setOnClickListener(this); //自动备份模式
        
		findViewById(R.id.lw_btn_view_videos).setOnClickListener(this);
		// Runs after the listeners are attached, so the switches show the stored state at
		// start-up.
		setButtonCheck();
	}
	
	/**从服务器统计总数
	 */
	private void requestCount() {
	    
	    // Resetting and then binding the factory to this activity rebuilds the count operation
	    // before use. The single "images" parameter limits the count to images, and results go to
	    // this activity's handler.
	    AutobackupImageOperateFactory.getInstance().destory();
        AutobackupImageOperateFactory.getInstance().setParams(this);
        CountOperate countImageOperate = AutobackupImageOperateFactory.getInstance().getBackupImageCountOperate();
        String[] param = new String[1];
        param[0] = "images";
        countImageOperate.setParams(true, param);
        countImageOperate.setOperateObject(getmHandler());
        countImageOperate.requestCount();
      
	}

	/**
	 * 展示备份按钮状态
	 */
	public void setButtonCheck() {
	   // 判断自动备份的按钮状态
		String value = ActionDB.getBackUpMeta(this, MelridexConst.AUTO_BACKUP_IMAGE);
		// Only a stored "1" means auto backup is on, which also shows the mode and manual-backup
		// buttons. Null or any other value means off.
		if ("1".equalsIgnoreCase(value)) {
			checkBox.setChecked(true);
			setVisibility(true);
		} else {
			checkBox.setChecked(false);
			setVisibility(false);
		}
		//判断仅WiFi备份模式的状态
		String valueMode = ActionDB.getBackUpMeta(this,MelridexConst.AUTO_BACKUP_IMAGE_ONLY_WIFY);
		// WiFi-only defaults to on when nothing is stored. It is off only when a value other than
		// "1" was saved.
		if (valueMode == null || "1".equalsIgnoreCase(valueMode)) {
			checkBoxMode.setChecked(true);
		} else {
			checkBoxMode.setChecked(false);
		}
	}
	
	/**
	 * GONE removes the buttons from layout entirely. setButtomState below uses INVISIBLE, which
	 * keeps their space.
	 */
	public void setVisibility(boolean isShow){
		if(isShow){
			findViewById(R.id.btnAutoBackupMode).setVisibility(View.VISIBLE);
			findViewById(R.id.btnChoosePhoto).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.btnChoosePhoto_bottom).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.btnAutoBackupMode).setVisibility(View.GONE);
			findViewById(R.id.btnChoosePhoto).setVisibility(View.GONE);
			findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(View.GONE);
			findViewById(R.id.btnChoosePhoto_bottom).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers four actions: backup progress and state, upload percentage, the system WiFi
		// state change, and the notice that backup over mobile data is disabled.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galnovik.android.backup.images");
		intentFilter.addAction("com.galnovik.android.uploading");
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter.addAction("com.galnovik.android.wifi.close.notice");
		registerReceiver(backupImagesReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with the registration in onResume. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(backupImagesReceiver);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a network or an SD card, the picker result is dropped. The switch is the whole
		// body of this if.
		if(check())
		switch (requestCode) {
		// 2010 matches the request code used when the manual-backup button starts
		// GridViewFolderActivity.
		case 2010:
			// 选择相册后的结果
			try {
				if (data != null && data.hasExtra("data"))
				{
					String[] list = data.getStringArrayExtra("data");
					// The chosen album paths are saved under "album". They are then flagged for
					// backup and watched by the service.
					ActionDB.updateBackUpMeta(this, "album", list);
					
					BackupRealtime.getInstance().setNeedBackup(true); // 让备份也上传刚选定的相册
					
					//通知myservice把所选的相册添加到监听中
					MyService myService = (MyService)MelridexContext.application.getOperationService().get();
					// Each selected path is added to the service's change notifications. The cast
					// expects the operation service to be a MyService.
					for (String path : list) {
					    myService.addNotify(path);
					}
				
					BackUpTask.exec(); // 开启备份
						 
				}
			} catch (Exception e) { // 有异常则把错误写入log中。
				e.printStackTrace();
				MLog.e(getClass().getSimpleName(),"## create camera error : " + e.getMessage());
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// User types 0 and 1 get every control. Any other type can only close the screen through
		// the head button.
		if (MelridexContext.userType == 0|| MelridexContext.userType == 1) // 云帐号登录
		{
			if (id == R.id.lw_btn_view_videos) {// 查看云备份文件
			    
			    Intent intent = new Intent(this, BackupViewActivity.class);
				intent.putExtra("type", "photo");
				startActivity(intent);
			} else if (id == R.id.btnChoosePhoto) { // 手动备份
			    
			    if(check()){
					Intent photoPickerIntent = new Intent(this, GridViewFolderActivity.class);
					photoPickerIntent.putExtra("flag", 2010);
					startActivityForResult(photoPickerIntent, 2010);
				}

			} else if (id == R.id.switchAutobackup) {// 自动备份
				

				String needString = "0";
				// A CheckBox toggles before onClick runs, so isChecked already gives the new
				// state. Turning it on also marks a backup as needed; turning it off leaves that
				// flag alone.
				if (checkBox.isChecked()) // 是否选中
				{
					BackupRealtime.getInstance().setAutoBackupImage(true); 
					BackupRealtime.getInstance().setNeedBackup(true); // 设置需要备份
					needString = "1";
					ActionDB.updateBackUpMeta(this, MelridexConst.AUTO_BACKUP_IMAGE, needString);
					setVisibility(true);
				} else { // 没有选上，则直接保存数据
					BackupRealtime.getInstance().setAutoBackupImage(false); 
                    ActionDB.updateBackUpMeta(this, MelridexConst.AUTO_BACKUP_IMAGE, needString);
                    setVisibility(false);
				}
			} else if (id == R.id.switchAutobackupMode) {


				String needString = "0";
				if (checkBoxMode.isChecked()) // 是否选中
				{
					// Same pattern as the auto-backup switch: update BackupRealtime, then persist
					// "1" or "0" for setButtonCheck to read next time.
					BackupRealtime.getInstance().setAutoBackupImageOnlyWify(true); 
					needString = "1";
					ActionDB.updateBackUpMeta(this, MelridexConst.AUTO_BACKUP_IMAGE_ONLY_WIFY, needString);
				} else { // 没有选上，则直接保存数据
					BackupRealtime.getInstance().setAutoBackupImageOnlyWify(false); 
                    ActionDB.updateBackUpMeta(this, MelridexConst.AUTO_BACKUP_IMAGE_ONLY_WIFY, needString);
				}
			} else if (id == R.id.lw_head_btn_right) {
				finish();
			}
		} else {
			if(id == R.id.lw_head_btn_right){
				finish();
			}
		}

	}
	/**
	 * 设置底部按钮栏的显示状态
	 * 
	 * @param isShow
	 *            true,显示
	 */
	public void setButtomState(Boolean isShow) {
		if (isShow) {
			findViewById(R.id.btnChoosePhoto).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAutoBackup).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAutoBackupMode).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnChoosePhoto).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnAutoBackup).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnAutoBackupMode).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Swaps the uploading panel and the total-count label. When uploading stops, the ring resets
	 * to 0, and an inner text that is still a percentage such as "45%" becomes the done string;
	 * other text is left as it is.
	 */
	private void isUploading(boolean uploading) {
		sendinfoView.setVisibility(uploading ? View.VISIBLE : View.GONE);
        totalCountView.setVisibility(!uploading ? View.VISIBLE : View.GONE);

        if (!uploading) {
            upProgressBar.setProgress(0.0F);
            TextView v = upProgressBar.getInnerView();
            if (v.getText().toString().matches("\\d+%"))
                v.setText(R.string.lw_photo_upload_done);
        }
	}
	
    @Override
    @SuppressLint({"HandlerLeak", "CutPasteId"})
    public void initMHandler() {
        // what 1 refreshes the adapter. what 2 takes a Count and stores its image total. what 5
        // shows msg.obj as text without changing totalcount.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    Count count = (Count) msg.obj;
                    // The long image count is narrowed to int. Values above Integer.MAX_VALUE wrap
                    // around.
                    totalcount = (int) Long.valueOf(count.getImages()).intValue();
                    totalCountView.setText(new StringBuilder(jumpstr).append(totalcount));
                    break;
                case 5:
                    totalCountView.setText(new StringBuilder(jumpstr).append(String.valueOf(msg.obj)));
                    break;
                default:
                    break;
                }
            }
        };
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Works on a copy, so reordering never touches the adapter's own list.
        List<Details> list = new ArrayList<Details>(adapter.getList());  // 转化成一个新List
        if(list.size() ==0){
            return;
        }
        // Moves the tapped item to the front for the detail view. For example, [A,B,C] with
        // position 2 becomes [C,A,B]. A position out of range keeps the order.
        if(position<=list.size()-1){
            Details d = list.remove(position);// 将点击的放在第一位
            list.add(0, d);
        }
        Intent it = new Intent(this, CloudFileDetailActivity.class);
                
        it.putParcelableArrayListExtra("files", (ArrayList<? extends Parcelable>)PDetails.listPDetails(list));
        it.putExtra("showBottomTools", false);
        startActivity(it);
    }

    @Override
    public void finish() {
        // If the screen was not opened from the entry screen and a user id exists, EntryActivity
        // is started before closing. Setting fromEntry stops this from happening twice.
        if(!fromEntry && userid!=null && !"".equalsIgnoreCase(userid)){
            Intent it = new Intent(this, EntryActivity.class);
            it.putExtra("userid", userid);
            it.putExtra("userType", MelridexContext.userType);
            startActivity(it);
            fromEntry = true;
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finished records whether the screen came from the entry screen (false) or not (true).
        // fromEntry is then forced true, so finish() never starts EntryActivity from the back key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(fromEntry)
              finished = false;
            else
              finished = true;
            fromEntry = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResponse(int id, Bundle paras, boolean success, String msg, Object result, MelridexServerException err) {
        // Id 53 goes to the show operation and id 56 to the count operation. Every id, these
        // included, then reaches the superclass.
        switch (id) {
        case 53:
            AutobackupImageOperateFactory.getInstance().getBackupImageShowOperate().onResponse(id, paras, success, msg, result, err);
            break;
        case 56:
            
            AutobackupImageOperateFactory.getInstance().getBackupImageCountOperate().onResponse(id, paras, success, msg, result, err);
        default:
            break;
        }
        super.onResponse(id, paras, success, msg, result, err);
    }
    
    @Override
    protected void configEnd(boolean success,DeviceInfo user,MelridexServerException err) {
        super.configEnd(success, user, err);
        // After a successful configuration with flag 18, the image count is requested with false
        // as the first parameter. flag becomes 53, so a later configEnd does not request again.
        if(success && flag == 18)
        {
            CountOperate countImageOperate = AutobackupImageOperateFactory.getInstance().getBackupImageCountOperate();
            String[] param = new String[1];
            param[0] = "images";
            countImageOperate.setParams(false, param);
            countImageOperate.setOperateObject(mHandler);
            countImageOperate.requestCount();
            
            flag = 53;
        }
    }
	
	/**
	 * 检测网络和SD卡
	 */
	public boolean check(){
		// True only when both a network and an SD card are present.
		return !Utils.hasNoNet(this) && !Utils.hasNoSdcard(this);
	}
	public class UploadBroadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The type extra picks the update. "count" opens the panel with the needed total.
			// "progress" shows sent and needed. "totalCount" inserts a new detail at the top
			// unless already listed. "finish" re-requests the server count and resets. Any other
			// type only resets.
			if (action.equals("com.galnovik.android.backup.images")) {
				String type = (String) intent.getSerializableExtra("type");
				if (type == null) return;
				// The count and progress branches unbox this value, so those broadcasts need a
				// count extra.
				Integer count = (Integer) intent.getSerializableExtra("count");
				if (type.equalsIgnoreCase("count")) {
					isUploading(true);
					needSend.setText(Integer.toString(count));
				} else if (type.equalsIgnoreCase("progress")) {
					Integer sendcount = intent.getIntExtra("imagesSend", 0);
					countSend.setText(Integer.toString(sendcount));
					needSend.setText(Integer.toString(count));
				} else if (type.equalsIgnoreCase("totalCount")) {
					Details detail = (Details) intent.getSerializableExtra("detail");
					adapter.setShowAnima(false);
					adapter.setNotifyOnChange(true);
					if (!adapter.hasDetails(detail)) {
						adapter.insert(0, detail);
					}
				} else if(type.equalsIgnoreCase("finish")){///上传结束
				    requestCount();
				    isUploading(false);
				    upProgressBar.setInnerViewText("开始");
				}
				else {
					isUploading(false);
					upProgressBar.setInnerViewText("开始");
				}
				// Returning here keeps the other action checks from running for this broadcast.
				return;
			}
            if ("com.galnovik.android.uploading".equals(action)) {
                if (BackupRealtime.getInstance().isAutoBackupImage()) {
                    if (intent.hasExtra("imgPro")) {
                        // The ring only moves forward. For example, 0.4 arriving after 0.6 is
                        // ignored. With auto backup off, any upload broadcast resets the ring and
                        // hides the panel.
                        float progress = Double.valueOf(intent.getDoubleExtra("imgPro", 0)).floatValue();
                        if (progress > upProgressBar.getProgress()) {
                            upProgressBar.setProgress(progress);
                        }
                    }
                } else {
                    upProgressBar.setProgress(0.0F);
                    isUploading(false);
                }
            } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {// 网络状态提示
                if (BackupRealtime.getInstance().isAutoBackupImage()) {
                    // Only when auto backup is on. WiFi enabled schedules a backup 2000 ms later
                    // on the main thread. Every other WiFi state clears the progress.
                    int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    if (WifiManager.WIFI_STATE_ENABLED == wifistate) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BackupRealtime.getInstance().setNeedBackup(true);
                                BackUpTask.exec(true);
                            }
                        }, 2000);
                    } else {
                        upProgressBar.setProgress(0.0F);
                        isUploading(false);
                    }
                }
            } else if ("com.galnovik.android.wifi.close.notice".equals(action)) {
                // The message is shown only for notices whose type is "image".
                String type =(String)intent.getSerializableExtra("type");
                if(type!=null && "image".equals(type))
                    Utils.MessageBox(PhotoBackupActivity.this, "已禁用2G/3G/4G网络下备份");
            }
		}
	}
}
