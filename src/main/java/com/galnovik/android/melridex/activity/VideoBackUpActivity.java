/*
 * Screen for video backup: it shows the server's video count, toggles automatic backup and the
 * Wi-Fi-only mode, lets the user pick videos to upload, and mirrors upload progress. The count
 * flows from requestCount through a CountOperate tagged with event 57, back into onResponse, then
 * as message 2 to mHandler, which writes the total label. Both switches are persisted through
 * ActionDB and mirrored into the BackupRealtime singleton, which BackUpTask runs against. The
 * inner receiver is registered in onResume and removed in onPause, so progress and Wi-Fi
 * broadcasts update the views only while the screen is in the foreground.
 */
package com.galnovik.android.melridex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.model.Details;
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

/**
 * 
 *@descripiton 视频备份
 */
public class VideoBackUpActivity extends BaseHttpActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
	public static Integer BACKUP_START = 0;
    public static Integer BACKUP_ALL = 1;
    public static Integer BACKUP_SECTION = 2;
    
    private int initGridViewBackgroundColor = 0xffb7aea7;
    
    private TextView backtxt;

    private CircleProgressBar upProgressBar;

    private View sendinfoView;

    private TextView totalCountView;

    private TextView needSend;

    private HeadBar headBar;

    private View btnViewVideos;

    private TextView countSend;

    private int videocount = 0;

    CheckBox checkBox;
    CheckBox checkBoxMode;
    private Boolean expand = false;

    /**
     * Label prefix placed before the number in the total count text.
     */
    private String jumpstr = null;
    /**
     * Last video progress value taken from an uploading broadcast.
     */
    private int _pro = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lw_activity_video_backup);

        headBar = (HeadBar) findViewById(R.id.lw_headbar);
        btnViewVideos = findViewById(R.id.lw_btn_view_videos);
        upProgressBar = (CircleProgressBar) findViewById(R.id.lw_video_upload_progress);
        upProgressBar.setSubtractLine(6);
        backtxt = (TextView) findViewById(R.id.lw_backup_view_txt);

        headBar.getRightItem().setOnClickListener(this);
        btnViewVideos.setOnClickListener(this);

        jumpstr = getString(R.string.lw_video_back_totalcount);

        totalCountView = (TextView) findViewById(R.id.lw_backup_total_count);
        needSend = (TextView) findViewById(R.id.lw_video_upload_needsend);
        countSend = (TextView) findViewById(R.id.lw_video_upload_countsend);
        sendinfoView = findViewById(R.id.lw_video_uploading_view);
        init();

        // The extra is a string; a missing one counts as 0, and a non-numeric one makes
        // Integer.valueOf throw. Example: "12" shows the prefix followed by 12 until a server
        // count arriving as message 2 replaces it.
        String strVcount = getIntent().getStringExtra("videocount");
        if (null == strVcount) {
            strVcount = "0";
        }
        videocount = Integer.valueOf(strVcount);
        totalCountView.setText(jumpstr + videocount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the shared factory that requestCount configured with this activity.
        AutobackupImageOperateFactory.getInstance().destory();
    }

    public void init() {
 
    	getResources().getDimensionPixelSize(R.dimen.lw_photo_activity_gridview_height);
    	
    	requestCount();
       
        findViewById(R.id.btnChoosePhoto).setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.switchAutobackup);
        checkBox.setOnClickListener(this);
        
        checkBoxMode = (CheckBox) findViewById(R.id.switchAutobackupMode);
        checkBoxMode.setOnClickListener(this);
        
        setButtonCheck();
    }

    /**
     * Destroying before setParams gives each request a factory bound freshly to this activity;
     * event id 57 is what onResponse switches on to recognise the reply.
     */
    private void requestCount() {
    	AutobackupImageOperateFactory.getInstance().destory();
    	AutobackupImageOperateFactory.getInstance().setParams(this);
        
        CountOperate countvideoOperate = AutobackupImageOperateFactory.getInstance().getBackupImageCountOperate();
        countvideoOperate.setEventId(57);
        String[] param = { "videoes" };
        countvideoOperate.setParams(true, param);
        countvideoOperate.setOperateObject(getmHandler());
        countvideoOperate.requestCount();

    }

    /**
     * Auto backup is on only for a stored "1" (any case); null or any other value unchecks it and
     * hides the related rows.
     */
    public void setButtonCheck() {
        String value = ActionDB.getBackUpMeta(this,
        		MelridexConst.AUTO_BACKUP_VIDEO);
        if ("1".equalsIgnoreCase(value)) {
            checkBox.setChecked(true);
            setVisibility(true);
        } else {
            checkBox.setChecked(false);
            setVisibility(false);
        }
        
        String valueMode = ActionDB.getBackUpMeta(this,MelridexConst.AUTO_BACKUP_VIDEO_ONLY_WIFY);
        // Wi-Fi-only mode counts as on when nothing has been stored yet, so it stays on until the
        // user saves "0".
        if(valueMode==null || "1".equalsIgnoreCase(valueMode)){
        	checkBoxMode.setChecked(true);
        }else{
        	checkBoxMode.setChecked(false);
        }
    }

    protected BroadcastReceiver backupVideosReceiver = new UploadBroadReceiver();

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for video backup status, per-file upload progress, Wi-Fi state changes and the
        // Wi-Fi-close notice.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galnovik.android.backup.videos");
        intentFilter.addAction("com.galnovik.android.uploading");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("com.galnovik.android.wifi.close.notice");
        registerReceiver(backupVideosReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that was not
        // registered throws.
        unregisterReceiver(backupVideosReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches the request code used when the user picks videos from btnChoosePhoto.
            case 2011:

                try {
                    if (data != null && data.hasExtra("data")) {
                        String[] list = data.getStringArrayExtra("data");
                        // An empty selection changes nothing. Otherwise the paths are saved as
                        // video backup meta, the backup flag is raised, each path is handed to
                        // MyService for a notification, and then BackUpTask starts.
                        if (list.length > 0) {
                            ActionDB.updateBackUpMeta(this, "video", list);
                            BackupRealtime.getInstance().setNeedBackup(true);
                            MyService myService = (MyService)MelridexContext.application.getOperationService().get();
                            for(String path : list){
                            	 myService.addNotify(path);
                            }
                            BackUpTask.exec();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MLog.e(this.getClass().getSimpleName(), "## create camera error : "
                            + (e.getMessage() == null ? "none error message" : e.getMessage()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // user types other than 0 and 1 may only close this screen
        if (MelridexContext.userType != 0
                && MelridexContext.userType != 1) {
            if (id == R.id.lw_head_btn_right) {
                this.finish();
            }
            return;
        }
        if (id == R.id.lw_btn_view_videos) {
        	Intent backupview = new Intent(this,BackupViewActivity.class);
        	backupview.putExtra("type", "video");
        	this.startActivity(backupview);
        } else if (id == R.id.btnChoosePhoto) {
	            // The picker opens only when check passes; otherwise the click does nothing.
	            if (check())
	            {
	            	Intent photoPickerIntent = new Intent(this, GridViewFolderActivity.class);
	                photoPickerIntent.putExtra("flag", 2011);
	                startActivityForResult(photoPickerIntent, 2011);
	            }
	    } else if (id == R.id.switchAutobackup) {
	            String needString = "0";
	            // The CheckBox has already toggled when onClick runs, so isChecked is the new
	            // state. Turning it on also raises the need-backup flag and starts BackUpTask
	            // right away.
	            if (checkBox.isChecked()) {
	            	BackupRealtime.getInstance().setAutoBackupVideo(true);
	            	BackupRealtime.getInstance().setNeedBackup(true);
	                needString = "1";
	                ActionDB.updateBackUpMeta(this, MelridexConst.AUTO_BACKUP_VIDEO, needString);  
	                BackUpTask.exec();
	                
	                setVisibility(true);
	            } else {
	            	BackupRealtime.getInstance().setAutoBackupVideo(false);
	                // Turning it off stores "0" and hides the options but leaves the need-backup
	                // flag as it was.
	                ActionDB.updateBackUpMeta(this, MelridexConst.AUTO_BACKUP_VIDEO, needString);
	                setVisibility(false);
	            }
	    }  else if (id == R.id.switchAutobackupMode) {
            String needString = "0";
            // Stores "1" or "0" for Wi-Fi-only mode and mirrors the same choice into
            // BackupRealtime.
            if (checkBoxMode.isChecked()) {
            	BackupRealtime.getInstance().setAutoBackupVideoOnlyWify(true);
                needString = "1";
                ActionDB.updateBackUpMeta(this, MelridexConst.AUTO_BACKUP_VIDEO_ONLY_WIFY, needString);           
            } else {
            	BackupRealtime.getInstance().setAutoBackupVideoOnlyWify(false);
                ActionDB.updateBackUpMeta(this, MelridexConst.AUTO_BACKUP_VIDEO_ONLY_WIFY, needString);
            }
    	}else if (id == R.id.lw_head_btn_right) {
           this.finish();
        }
    }

    /**
     * Uses GONE, so hidden rows give up their layout space.
     */
    public void setVisibility(boolean isShow) {
        if (isShow) {
            findViewById(R.id.btnAutoBackupMode).setVisibility(View.VISIBLE);
            findViewById(R.id.btnChoosePhoto).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.btnChoosePhoto_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAutoBackupMode).setVisibility(View.GONE);
            findViewById(R.id.btnChoosePhoto).setVisibility(View.GONE);
            findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(View.GONE);
            findViewById(R.id.btnChoosePhoto_bottom).setVisibility(View.GONE);
        }
    }

    /**
     * Uses INVISIBLE, so hidden rows keep their layout space, and it covers more rows than
     * setVisibility.
     */
    public void setButtomState(Boolean isShow) {
        if (isShow) {
            findViewById(R.id.btnChoosePhoto).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAutoBackup).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAutoBackupMode).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAutoBackup_top).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAutoBackup_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.btnChoosePhoto_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnChoosePhoto).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnAutoBackup).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnAutoBackupMode).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnAutoBackup_top).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnAutoBackup_bottom).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnChoosePhoto_bottom).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(View.INVISIBLE);
        }
    }

    // 是否显示上传提示
    private void isUploading(boolean uploading) {
    	
        sendinfoView.setVisibility(uploading ? View.VISIBLE : View.GONE);

        totalCountView.setVisibility(uploading ? View.GONE : View.VISIBLE);
        
        // When uploading ends, the bar goes back to 0 and a percentage label such as "45%" becomes
        // the done text; the pattern must match the whole text, so "45.5%" or other labels stay.
        if(!uploading){
        	upProgressBar.setProgress(0.00f);
        	TextView v = upProgressBar.getInnerView();
        	if(v.getText().toString().matches("\\d+%"))
        		v.setText(R.string.lw_photo_upload_done);
        }
    }

    /**
     * Routes each broadcast action to view updates and backup restarts; it runs while the activity
     * is resumed.
     */
    public class UploadBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.galnovik.android.backup.videos")) {
                String type = (String) intent.getSerializableExtra("type");
                // Broadcasts without a type are ignored; the "count" and "progress" branches also
                // need a count extra, since it is unboxed.
                if (type == null) return;
                Integer count
 = (Integer) intent.getSerializableExtra("count");
                // A "count" message shows the upload panel with the number still to send.
                if (type.equalsIgnoreCase("count")) {
                	isUploading(true);
                    needSend.setText(Integer.toString(count));
                } else if (type.equalsIgnoreCase("progress")) {
                    // The sent count defaults to 0 when the extra is missing.
                    Integer sendcount = intent.getIntExtra("videosSend", 0);
                    countSend.setText(Integer.toString(sendcount));
                    needSend.setText(Integer.toString(count));
                } else if (type.equalsIgnoreCase("totalCount")) {
                	Details detail = (Details) intent.getSerializableExtra("detail");
                }
                else if (type.equalsIgnoreCase("finish")) {
                	// On finish the server count is requested again so the total label reflects
                	// the new uploads.
                	requestCount();
                	isUploading(false);
                	upProgressBar.setInnerViewText("开始");
                } 
                else {
                    isUploading(false);
                    upProgressBar.setInnerViewText("开始");
                }
            } else if("com.galnovik.android.uploading".equals(action)){
            	// Progress is shown only while auto video backup is on; otherwise the bar is reset
            	// and the panel hidden.
            	if(BackupRealtime.getInstance().isAutoBackupVideo()){
            		Details detail = (Details) intent.getSerializableExtra("detail");
                	// Only details whose icon is "bt_avi" move the video bar.
                	if(detail != null && "bt_avi".equals(detail.getIcon())){
                		_pro = detail.getProgress();
                		// Progress only moves forward: after 55, a later 40 is ignored.
                		if(_pro > upProgressBar.getProgress()){
                			upProgressBar.setProgress(_pro);
                		}
                	}
            	}else{
            		upProgressBar.setProgress(0.00f);
                	isUploading(false);
            	}
            	
            } else if("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
            	// Wi-Fi changes matter only while auto video backup is on.
            	if(BackupRealtime.getInstance().isAutoBackupVideo()){
	            	int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_UNKNOWN);
	                if(WifiManager.WIFI_STATE_ENABLED == wifistate){
	                	// Once Wi-Fi is enabled, the backup restarts after a 2000 ms delay with
	                	// the need-backup flag set.
	                	new Handler().postDelayed(new Runnable() {
	                		@Override
	                		public void run() {
	                			BackupRealtime.getInstance().setNeedBackup(true);
		     	                BackUpTask.exec(true);
	                		 }
	                	},2000);
	     	        
	                }else{
	                	// Every other Wi-Fi state, including disabling and unknown, resets the bar
	                	// and hides the upload panel.
	                	upProgressBar.setProgress(0.00f);
	                	isUploading(false);
	                }
            	}
            } else if ("com.galnovik.android.wifi.close.notice".equals(action)) {
            	String type = (String) intent.getSerializableExtra("type");
            	// Only notices whose type is "video" show the message box.
            	if(type!=null && "video".equals(type)){
            		Utils.MessageBox(VideoBackUpActivity.this, "已禁用2G/3G/4G网络下备份");
            	}
            }
        }
    }

	@Override
	public void onResponse(int id, Bundle extras, boolean success,
			String content, Object object,
			MelridexServerException melridexServerException) {
		switch (id) {
        case 57: {
            // Only a successful reply carrying a Count is forwarded; failures leave the label
            // unchanged.
            if (success && object != null && object instanceof Count) {
                Count count = (Count) object;
                // Message 2 hands the Count to mHandler, which updates the view on its own thread.
                Message msg = mHandler.obtainMessage(2,
                        count);
                mHandler.sendMessage(msg);
            }
            break;
        }
        
        }
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * True only when both Utils.hasNoNet and Utils.hasNoSdcard return false.
	 */
	public boolean check() {
		return !Utils.hasNoNet(this) && !Utils.hasNoSdcard(this);
	}

	@Override
	public void initMHandler() {
		mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {

	                case 2:
	                    Count count = (Count) msg.obj;
	                    // The server count is a long cast to int, and it replaces both videocount
	                    // and the total label.
	                    videocount = (int) count.getVideoes();
	                    totalCountView.setText(jumpstr + videocount);
	                    break;
	            }
	        }
	    };
	}
}
