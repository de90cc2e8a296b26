/*
 * Builds the main entry screen, which shows the account's storage usage and per-category backup
 * counts and sends taps on to the cloud, sync, share, app-data and settings screens. onCreate sets
 * the watermark and feature rows from MelridexContext.userType and the server flags, then wires
 * click listeners. Each onResume may start the remote data load and always starts an
 * EntryCountTask that posts to mHandler. mHandler writes counts into text views: what 1 carries a
 * [view id, value] string pair and what 2 carries a Count. In onResponse, response id 18 dismisses
 * the wait dialog and calls configEnd, which may request the image count with mHandler as the
 * target.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseAuthenticateActivity;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.operate.autobackImage.CountOperate;
import com.galnovik.android.melridex.operate.factory.AutobackupImageOperateFactory;
import com.galnovik.android.melridex.task.entry.EntryCountTask;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.Count;
import com.melridex.client.exception.MelridexServerException;

public class EntryActivity extends BaseAuthenticateActivity implements View.OnClickListener {
    /**
     * Parent of the tool rows; it is set in onCreate before initTools walks its children.
     */
    private ViewGroup toolsContainer;

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog check keeps a second remote load from starting while one is still pending;
        // the count task below is started on every resume regardless.
        if (!waitDialog.isShowing()) {
            waitDialog.show();
            initRemoteData();
        }
        // From API level 11, AsyncTask.execute runs tasks one after another on a shared serial
        // executor, so the thread pool executor lets the count task run beside other tasks; older
        // levels use plain execute.
        if (MelridexContext.SDK_INT >= 11) {
            new EntryCountTask(this, mHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new EntryCountTask(this, mHandler).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lw_activity_main);
        
        // Any userType other than 0 and 1 shows the watermark and the register tip; onClick uses
        // the same test to ignore every tap except the register button for those users.
        if(MelridexContext.userType != 1 
                && MelridexContext.userType != 0){
            findViewById(R.id.lw_watermark).setVisibility(View.VISIBLE);
            findViewById(R.id.lw_register_user_tips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lw_watermark).setVisibility(View.GONE);
            findViewById(R.id.lw_register_user_tips).setVisibility(View.GONE);
        }

        toolsContainer = (ViewGroup) findViewById(R.id.llToolsContainer);
        // Inherited flag, set before the tool rows and feature rows are configured.
        fromEntry = true;
        initTools();
        initEntryList();
    }

    /**
     * 功能显示
     */
    private void initEntryList() {

        // The contacts row and its divider line show only when the server flag is exactly 1; any
        // other value hides both.
        if (MelridexContext.mServerInfo.getEnableContacts() == 1) {
            findViewById(R.id.btnAddressSync).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAddressSyncLine).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAddressSync).setVisibility(View.GONE);
            findViewById(R.id.btnAddressSyncLine).setVisibility(View.GONE);
        }

        // Same rule for the SMS row: only a flag of exactly 1 shows it and its divider.
        if (MelridexContext.mServerInfo.getEnableSms() == 1) {
            findViewById(R.id.btnSmsSync).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSmsSyncLine).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnSmsSync).setVisibility(View.GONE);
            findViewById(R.id.btnSmsSyncLine).setVisibility(View.GONE);
        }

        HeadBar headBar = (HeadBar) findViewById(R.id.lw_headbar);
        // The right header item becomes the settings button; onClick opens the settings screen
        // when the id matches lw_head_btn_right.
        headBar.getRightItem().setText("设置");
        headBar.getRightItem().setOnClickListener(this);

        // 应用数据入口
        findViewById(R.id.lw_appdata_container).setVisibility(View.GONE);
        // In the LOGIN_FROM_LOGIN mode the left header item is hidden, and onKeyDown in the same
        // mode needs a double back press to exit.
        if(MelridexContext.mSystemInfo.getLoginFromType() == MelridexConst.LOGIN_FROM_LOGIN){
            headBar.getLeftItem().setVisibility(View.GONE);
        }
    }

    private void initTools() {
        // Only direct children that are ViewGroups get this activity as click listener; other
        // child views are skipped.
        for (int i = 0; i < toolsContainer.getChildCount(); i++) {
            View view = toolsContainer.getChildAt(i);
            if (view instanceof ViewGroup) {
                view.setOnClickListener(this);
            }
        }
        // 应用数据
        findViewById(R.id.btnGotoAppdata).setOnClickListener(this);
        findViewById(R.id.lw_btn_oregister).setOnClickListener(this);
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void initMHandler() {
        // The no-arg Handler binds to the looper of the thread that creates it, and handleMessage
        // changes views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // For what 1, element 0 is a view id in decimal text and element 1 the
                        // value; only the video count view is updated and other ids are ignored.
                        // Element 1 "7" is shown as "7" followed by the lw_unit_ge string.
                        String[] dataStrings = (String[]) msg.obj;
                        int id = Integer.valueOf(dataStrings[0]);
                        if (id == R.id.backupVideoCount) {
                            TextView textView = (TextView) findViewById(id);
                            textView.setText(dataStrings[1] + getResources().getString(R.string.lw_unit_ge));
                        }
                        break;
                    case 2:
                        // For what 2, one Count fills five views: images, app data and files use
                        // the lw_unit_ge unit, while SMS and contacts use lw_unit_tiao.
                        Count count = (Count) msg.obj;
                        TextView images = (TextView) findViewById(R.id.backupImageCount);
                        images.setText(count.getImages()
                                + getResources().getString(R.string.lw_unit_ge));

                        TextView smses = (TextView) findViewById(R.id.backupSmsCount);
                        smses.setText(count.getSmses()
                                + getResources().getString(R.string.lw_unit_tiao));

                        TextView contacts = (TextView) findViewById(R.id.backupContactCount);
                        contacts.setText(count.getContacts()
                                + getResources().getString(R.string.lw_unit_tiao));

                        TextView appdata = (TextView) findViewById(R.id.appdataCount);
                        appdata.setText(count.getExtend()
                                + getResources().getString(R.string.lw_unit_ge));

                        TextView files = (TextView) findViewById(R.id.filesCount);
                        files.setText(count.getFiles()
                                + getResources().getString(R.string.lw_unit_ge));

                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The register button starts another package's activity by explicit class name and closes
        // this screen; a failure to start is only printed, and the return skips the user-type
        // check below.
        if(id == R.id.lw_btn_oregister){
            try {
                Intent intent = new Intent();
                intent.setClassName("com.hoperun.intelligenceportal", 
                        "com.hoperun.intelligenceportal.activity.newregister.RegisterUserActivity");
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Users of other types get no navigation from any other tap.
        if (MelridexContext.userType != 0
                && MelridexContext.userType != 1) {
            return;
        }
        if (id == R.id.btnGotoCloud) {
            Intent itCloud = new Intent(EntryActivity.this, CloudTabActivity.class);
            startActivity(itCloud);
        } else if (id == R.id.btnAddressSync) {
            Intent itContact = new Intent(this, ContactsActivity.class);
            // The target screen receives a boolean extra "fromEntry" set to true.
            itContact.putExtra("fromEntry", true);
            startActivity(itContact);
        } else if (id == R.id.btnPhotoSync) {
            Intent itPhoto = new Intent(this, PhotoBackupActivity.class);
            itPhoto.putExtra("fromEntry", true);
            startActivity(itPhoto);
        } else if (id == R.id.btnSmsSync) {
            Intent itSms = new Intent(this, SmsSyncActivity.class);
            startActivity(itSms);
        } else if (id == R.id.btnVideoSync) {
            Intent itVideo = new Intent(EntryActivity.this, VideoBackUpActivity.class);
            startActivity(itVideo);
        } else if (id == R.id.btnMyShare) {
            Intent itShare = new Intent(EntryActivity.this, MyShareActivity.class);
            startActivity(itShare);
        } else if (id == R.id.lw_head_btn_right) {
            Intent itShare = new Intent(this, CloudSettingActivity.class);
            startActivity(itShare);
            // The settings screen opens with the push-in-right and push-out-left animations.
            overridePendingTransition(com.galnovik.android.simiyunjsdx.R.anim.push_in_right,
                    com.galnovik.android.simiyunjsdx.R.anim.push_out_left);
        } else if (id == R.id.btnGotoAppdata) {
            Intent itAppdata = new Intent(this, CloudAppdataActivity.class);
            itAppdata.putExtra("fromEntry", true);
            startActivity(itAppdata);
        }
    }

    @Override
    public Handler getmHandler() {
        return mHandler;
    }

    @Override
    public MyApplication getmApplication() {
        return mApplication;
    }

    @Override
    public void onResponse(int id, Bundle extras, boolean success, String content,
            Object obj, MelridexServerException msg) {
        switch (id) {
        // Response id 18 closes the wait dialog, then passes the shared device info to configEnd;
        // success is then set to false, so super.onResponse always receives false for this id.
        case 18:
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            DeviceInfo account = MelridexContext.mDevice;
            configEnd(success, account, msg);
            success = false;
            break;
        case 56:
            // Response id 56 goes to the image count operate from the shared factory before the
            // base handling below.
            AutobackupImageOperateFactory.getInstance().getBackupImageCountOperate()
                    .onResponse(id, extras, success, content, obj, msg);
            break;
        }
        super.onResponse(id, extras, success, content, obj, msg);
    }

    @Override
    protected void configEnd(boolean success, DeviceInfo user, MelridexServerException msg) {
        super.configEnd(success, user, msg);
        // The image count is requested only when success is true and the inherited flag equals 18.
        // The factory is first pointed at this activity, the operate gets an empty parameter array
        // and mHandler as the object that receives results.
        if (success && flag == 18) {
            AutobackupImageOperateFactory.getInstance().setParams(this);
            CountOperate countImageOperate = AutobackupImageOperateFactory.getInstance()
                    .getBackupImageCountOperate();
            String[] param = {};
            countImageOperate.setParams(true, param);
            countImageOperate.setOperateObject(mHandler);
            countImageOperate.requestCount();
        }
    }

    @Override
    protected void showUserData(DeviceInfo user) {
        if (user != null) {
            ImageView imageview = (ImageView) findViewById(R.id.spaceTotal);
            // getWidth returns 0 before layout has run, in which case the used bar also gets width
            // 0.
            int widht = imageview.getWidth();
            int showWidth = 0;
            // A zero space size skips the division and leaves the bar at width 0. If the division
            // yields 0.25, a 300 px track gives a 75 px used bar.
            if (user.getSpaceSize() != 0) {
                double percent = user.getCurrentSize() / user.getSpaceSize();
                showWidth = (int) ((double) widht * percent);
            }
            ImageView spaceUsed = (ImageView) findViewById(R.id.spaceUsed);
            ViewGroup.LayoutParams params = spaceUsed.getLayoutParams();
            params.width = showWidth;
            spaceUsed.setLayoutParams(params);

            // Both sizes are cast to long before Utils.getSize formats them.
            String usedStr = Utils.getSize((long) user.getCurrentSize());
            String totalStr = Utils.getSize((long) user.getSpaceSize());

            TextView usedTextView = (TextView) findViewById(R.id.usedStr);
            usedTextView.setText(usedStr);
            TextView totalTextView = (TextView) findViewById(R.id.totalStr);
            totalTextView.setText(totalStr);
        }
    }

    @Override
    public void end() {
        // Marks the screen as finished before the base end runs.
        finished = true;
        super.end();
    }
    
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if(MelridexContext.mSystemInfo.getLoginFromType() 
                == MelridexConst.LOGIN_FROM_LOGIN){
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // A press within 2000 ms of the stored time exits. First press at 10000 ms shows
                // the toast and stores 10000; a press at 11500 (1500 ms later) calls Utils.exitApp
                // then System.exit; a press at 12500 shows the toast again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                            .show();
                    exitTime = System.currentTimeMillis();
                } else {
                    Utils.exitApp(this);
                    System.exit(0);
                }
                handled = true;
            }  else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
