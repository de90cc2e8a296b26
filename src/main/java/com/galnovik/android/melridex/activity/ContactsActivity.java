/*
 * Shows the local and cloud contact counts and runs a contacts sync with a circular progress view.
 * The counts are requested through the operate object from ContactsOperateFactory, which reports
 * back through updateLocation and updateRemote, while the sync runs in a GetContactsTask that
 * posts numbered messages to mHandler. The ContactStatus singleton holds the in-progress flag, the
 * last percent and the current handler, so a new instance can restore the progress display and
 * background work posts to whichever instance registered last. A sync starts only with network,
 * READ_CONTACTS permission, a loaded local count and no sync already running. A content observer,
 * active between onResume and onPause, records changes to the device contacts.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.base.BaseAuthenticateActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.contact.ContactStatus;
import com.galnovik.android.melridex.operate.factory.ContactsOperateFactory;
import com.galnovik.android.melridex.task.contacts.GetContactsTask;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.galnovik.android.melridex.widget.CircleProgressBar;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.LContactCount;
import com.melridex.client.exception.MelridexServerException;

import java.util.Timer;
import java.util.TimerTask;

public class ContactsActivity extends BaseAuthenticateActivity implements
        View.OnClickListener, ItemOperateCallback
{

    private Animation loadAnimation;
    private CircleProgressBar progressBar;
    private HeadBar headBar;
    /**
     * Stays -1 until updateLocation reports a count, and confirmSync refuses to start while it is
     * negative.
     */
    private int localCount = -1;
    private int remoteCount;
    private TextView localNumTV;
    private TextView remoteNumTV;
    /**
     * Blocks a second sync start in confirmSync and blocks opening WayBackActivity from the head
     * bar while a sync runs.
     */
    private boolean isSyncIng = false;
    private int localPhotoCount;
    private int remotePhotoCount;
    /**
     * isChange and localMod are reset by refresh and set by the observer on each contact change,
     * so together they describe changes since the last refresh.
     */
    private boolean isChange;
    private int remoteMod;
    private int localMod;
    private boolean option = false;
    private boolean markoption = false;
    /**
     * Built with the activity, then registered in onResume and unregistered in onPause, so changes
     * are counted only while the screen is in the foreground.
     */
    private MyContentObserver contentObserver = new MyContentObserver();

    public enum ViewStatus
    {
        NONE, LOCAL, PULLCLOUD, SYNCCLOUD
    }

    public boolean getOption()
    {
        return option;
    }

    /**
     * Setting the option always clears markoption.
     */
    public void setOption(boolean option)
    {
        this.option = option;
        this.markoption = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // notifyForDescendants is true, so a change under any contact URI below CONTENT_URI
        // reaches the observer.
        this.getApplicationContext().getContentResolver()
                .registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                        true, contentObserver);
        refresh();
        // Re-registers this handler on each resume, because another instance may have replaced the
        // shared handler while this one was in the background.
        ContactStatus.getInstance().setmHandler(this.mHandler);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        this.getApplicationContext().getContentResolver()
                .unregisterContentObserver(contentObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 显示视图
        setContentView(R.layout.lw_activity_contact_backup);
        progressBar = (CircleProgressBar) findViewById(R.id.lw_contact_upload_progress);
        progressBar.setSubtractLine(6);
        progressBar.setViewProgress(false);

        loadAnimation = AnimationUtils.loadAnimation(this, R.anim.load);
        loadAnimation.setInterpolator(new LinearInterpolator());

        remoteNumTV = (TextView) this.findViewById(R.id.remote_contacts_count);
        localNumTV = (TextView) this.findViewById(R.id.local_contacts_count);
        // Without a linked session the sync button and head bar get no listeners here; onResponse
        // runs contactInit later once a request succeeds while flag is 18.
        if (MelridexContext.mApi != null
                && MelridexContext.mApi.getSession().isLinked())
        {
            contactInit();
        }

    }

    private void contactInit()
    {
        ContactStatus constatus = ContactStatus.getInstance();
        // Restores an in-progress sync from the shared percent string; for "37.5" the bar shows
        // 37.5 and the tip shows "37%", since intValue truncates, and a non-numeric string makes
        // Float.valueOf throw.
        if (constatus.isSyncContactIng())
        {
            isSyncIng = true;
            String percent = constatus.getSyncPercent();
            Float progressval = Float.valueOf(percent);
            progressBar.setProgress(progressval);
            setTip(Float.valueOf(progressval).intValue() + "%");
        }
        else
        {
            loadDefaultTip(false);
        }
        ContactsOperateFactory.getInstance().setParams(this, this);
        ContactsOperateFactory.getInstance().setContext(this, this);
        findViewById(R.id.contact_sync).setOnClickListener(this);
        headBar = (HeadBar) findViewById(R.id.lw_headbar);
        headBar.getRightItem().setOnClickListener(this);
        refresh();
    }

    // 启动通讯录同步任务，系统支持时使用线程池执行
    private void syncContacts()
    {
        // From Honeycomb on, the task runs on the shared thread pool, so it is not queued behind
        // other AsyncTasks on the default serial executor.
        if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            new GetContactsTask(this, mHandler)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Void[] {});
        }
        else
        {
            new GetContactsTask(this, mHandler).execute(new Void[] {});
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void initMHandler()
    {
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Codes 2, 98, 100, 101 and 102 are posted by code outside this class, while 3 is
                // posted by the timer in loadDefaultTip.
                switch (msg.what)
                {
                    case 100:
                        Utils.MessageBox(ContactsActivity.this,
                                "同步成功");
                        // Success resets the bar and tip and clears isSyncIng both through
                        // changeSycnStatus and directly.
                        progressBar.setProgress(0.0F);
                        progressBar.refreshDrawableState();
                        setTip("");
                        changeSycnStatus(false);
                        isSyncIng = false;
                        break;
                    case 98:
                        Utils.MessageBox(ContactsActivity.this,
                                "同步失败");
                        setTip("");
                        progressBar.setProgress(0.0F);
                        isSyncIng = false;
                        break;
                    case 2:
                        // msg.obj must be a numeric string such as "12.8", which shows as "12%";
                        // it is also stored in ContactStatus so a new instance can restore the
                        // progress.
                        String percentString = msg.obj.toString();
                        Float progressval = Float.valueOf(percentString);
                        ContactStatus.getInstance().setSyncPercent(
                                percentString);
                        progressBar.setProgress(progressval);
                        setTip(Float.valueOf(progressval).intValue() + "%");
                        break;
                    case 101:
                        // Shows the count carried by the message as the cloud count, clears the
                        // shared in-progress flag, points the operate object back at this instance
                        // and reloads the local count.
                        String count = msg.obj.toString();
                        TextView tClear = (TextView) findViewById(R.id.remote_contacts_count);
                        tClear.setText(count);
                        ContactStatus.getInstance().setSyncContactIng(false);
                        ContactsOperateFactory.getInstance().getContactsOperate()
                                .setContext(ContactsActivity.this, ContactsActivity.this);
                        ContactsOperateFactory.getInstance().getContactsOperate()
                                .getLocalContacts();
                        break;
                    case 3:
                        ContactsActivity.this.loadTip();
                        break;
                    // 此处需要重新获取通讯录权限
                    case 102:
                        Utils.MessageBox(ContactsActivity.this,
                                "通讯录读写权限不足，请到权限管理中设置");
                        break;
                    default:
                        break;
                }
            }
        };
        // Publishes this handler so that work started elsewhere posts its messages to this
        // instance.
        ContactStatus.getInstance().setmHandler(mHandler);
    }

    // =========================网络请求回调========================================
    @Override
    public void onResponse(int op, Bundle response, boolean result, String msg,
            Object code, MelridexServerException exc)
    {
        // The operate object is shared, so its context is set to this instance before the response
        // is handed to it, and only then to the base class.
        ContactsOperateFactory.getInstance().getContactsOperate()
                .setContext(this, this);
        ContactsOperateFactory.getInstance().getContactsOperate()
                .onResponse(op, response, result, msg, code, exc);

        super.onResponse(op, response, result, msg, code, exc);

        // Moving flag from 18 to 22 makes contactInit run once for that state, even if more
        // successful responses arrive.
        if (result && flag == 18)
        {
            flag = 22;
            contactInit();
        }
    }

    @Override
    public void onClick(View arg0)
    {
        // Every click, the head bar included, is ignored with a message when there is no network.
        if (!MelridexContext.mSystemInfo.hasNet())
        {
            Utils.MessageBox(this, getResources().getString(R.string.frequent));
            return;
        }

        int id = arg0.getId();
        if (id == R.id.contact_sync)
        {
            boolean isPermission = Utils.hasPermission(this, "android.permission.READ_CONTACTS");
            // 检测权限
            if(!isPermission){
                Utils.MessageBox(this, "通讯录读写权限不足，请到权限管理中设置");
                return;
            }
            // On devices whose Build.MANUFACTURER matches, a confirmation dialog comes first; only
            // its OK button starts the sync, and both buttons hide the dialog.
            if (android.os.Build.MANUFACTURER.equals("Xiaomi"))
            {
                AlterPopupDialog popupDialog = new AlterPopupDialog(
                        ContactsActivity.this, "提示",
                        "您正在使用小米设备或者MIUI系统，请确认小米账号已退出，否则会导致通讯录不同步！",
                        AlterPopupDialog.BtnOKCacel);
                popupDialog.show();
                View btnsubmit = popupDialog.findViewById(R.id.lw_btn_ok);
                View btncancel = popupDialog.findViewById(R.id.lw_btn_quit);

                View.OnClickListener onClickListener = new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (v.getId() == R.id.lw_btn_ok)
                        {
                            confirmSync();
                        }

                        popupDialog.hide();
                    }
                };
                btnsubmit.setOnClickListener(onClickListener);
                btncancel.setOnClickListener(onClickListener);
            }
            else
            {
                confirmSync();
            }
        }
        else if (id == headBar.getRightItem().getId())
        {
            // The head bar's right item opens WayBackActivity with fromEntry set only while no
            // sync is running.
            if (!isSyncIng)
            {
                Intent it = new Intent(this, WayBackActivity.class);
                it.putExtra("fromEntry", true);
                startActivity(it);
            }

        }
    }

    @Override
    public void changeSycnStatus(boolean isSycn)
    {
        this.isSyncIng = isSycn;
    }

    @Override
    public void finish()
    {
        // Unless fromEntry is set, closing opens EntryActivity with the user id and type;
        // onKeyDown sets fromEntry just before calling finish, so Back never takes this path.
        if (!fromEntry)
        {
            Intent it = new Intent(this, EntryActivity.class);
            it.putExtra("userid", userid);
            it.putExtra("userType", MelridexContext.userType);
            startActivity(it);
        }
        super.finish();
    }

    public void setStatusChange(ViewStatus status)
    {
        ImageView imgstatus = (ImageView) findViewById(R.id.lw_contact_img_status);
        TextView statuslocal = (TextView) findViewById(R.id.lw_contact_status_local);
        TextView statuspullcould = (TextView) findViewById(R.id.lw_contact_status_pullcloud);
        TextView statussynccould = (TextView) findViewById(R.id.lw_contact_status_synccloud);
        switch (status)
        {
            case NONE:
                imgstatus.setImageResource(R.drawable.lw_contacts_status_none);
                statuslocal.setTextColor(this.getResources().getColor(
                        R.color.lw_contacts_status_none_color));
                statuspullcould.setTextColor(this.getResources().getColor(
                        R.color.lw_contacts_status_none_color));
                statussynccould.setTextColor(this.getResources().getColor(
                        R.color.lw_contacts_status_none_color));
                break;
            case LOCAL:
                statuslocal.setTextColor(this.getResources().getColor(
                        R.color.lw_defalt_text_color_grey));
                statuspullcould.setTextColor(this.getResources().getColor(
                        R.color.lw_contacts_status_none_color));
                statussynccould.setTextColor(this.getResources().getColor(
                        R.color.lw_contacts_status_none_color));
                progressBar.setLineColor(this.getResources().getColor(
                        R.color.lw_contacts_default_progress_line_color));
                break;
            case PULLCLOUD:
                imgstatus.setImageResource(R.drawable.lw_contacts_status_pullcloud);
                statuslocal.setTextColor(this.getResources().getColor(
                        R.color.lw_contacts_status_green_color));
                statuspullcould.setTextColor(this.getResources().getColor(
                        R.color.lw_contacts_status_blue_color));
                statussynccould.setTextColor(this.getResources().getColor(
                        R.color.lw_contacts_status_none_color));
                progressBar.setLineColor(this.getResources().getColor(
                        R.color.lw_contacts_status_blue_color));
                progressBar.setAnimationbg((this.getResources()
                        .getDrawable(R.drawable.lw_contact_blue_round)));
                break;
            case SYNCCLOUD:
                imgstatus.setImageResource(R.drawable.lw_contacts_status_synccloud);
                statuslocal.setTextColor(this.getResources().getColor(
                        R.color.lw_contacts_status_green_color));
                statuspullcould.setTextColor(this.getResources().getColor(
                        R.color.lw_contacts_status_blue_color));
                statussynccould.setTextColor(this.getResources().getColor(
                        R.color.lw_contacts_status_light_red_color));
                progressBar.setLineColor(this.getResources().getColor(
                        R.color.lw_contacts_status_light_red_color));
                progressBar.setAnimationbg(this.getResources().getDrawable(
                        R.drawable.lw_contact_lightred_round));
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed; other keys go to the default handling. Back records the previous
        // fromEntry in finished, then sets fromEntry so finish() does not launch EntryActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (fromEntry)
            {
                finished = false;
            }
            else
            {
                finished = true;
            }
            fromEntry = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void end()
    {
        super.end();
    }

    @Override
    public void loadDefaultTip(boolean opt)
    {
        TextView loadingTip = (TextView) findViewById(R.id.loading_tip);
        // By default message 3 is posted after 1 ms; with opt true the end text is shown first and
        // the message waits 2000 ms.
        long dtimer = 1;
        if (opt)
        {
            dtimer = 2000;
            loadingTip.setText("");
            progressBar.getInnerView().setVisibility(View.VISIBLE);
            progressBar.setInnerViewText(this.getResources().getString(
                    R.string.lw_contacts_sync_end));
        }
        final Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                Message message = new Message();
                message.what = 3;
                mHandler.sendMessage(message);
                // The Timer cancels itself after its single run, which ends its background thread.
                timer.cancel();
            }
        };
        timer.schedule(task, dtimer);
    }

    public void loadTip()
    {
    }

    private void setTip(String tip)
    {
        TextView loadingTip = (TextView) findViewById(R.id.loading_tip);
        loadingTip.setText(tip);
    }

    @Override
    protected void onDestroy()
    {
        ContactsOperateFactory.getInstance().destory();
        // Clears the shared handler only if it is still this instance's, so a newer instance's
        // handler is not removed.
        if (ContactStatus.getInstance().getmHandler() == mHandler)
        {
            ContactStatus.getInstance().setmHandler(null);
        }
        super.onDestroy();

    }

    @Override
    public void refresh()
    {
        // Each refresh starts the change counters over before the counts are requested again.
        localMod = 0;
        isChange = false;
        if (!Utils.hasNoNet(this))
        {
            TextView localCount = (TextView) this.findViewById(R.id.local_contacts_count);
            TextView remoteCount = (TextView) this.findViewById(R.id.remote_contacts_count);
            // Blank placeholders stand in while both counts load; without network nothing is
            // requested and the previous text stays.
            localCount.setText("     ");
            remoteCount.setText("     ");
            ContactsOperateFactory.getInstance().setParams(this, this);
            ContactsOperateFactory.getInstance().getContactsOperate()
                    .getLocalContacts();
            ContactsOperateFactory.getInstance().getContactsOperate()
                    .getRemoteContacts();
        }
    }

    @Override
    public void updateLocation(Integer[] d)
    {
        // d[0] carries the local count; storing it in localCount is what lets confirmSync start a
        // sync.
        Integer contactsCount = d[0];
        localCount = contactsCount;
        localNumTV.setText(String.valueOf(localCount));
        String syncTimeString = getString(R.string.sync_contacts_no);
        long synctime = MelridexContext.mSystemInfo.getSyncContactsTime();
        if (synctime > 0)
        {
            syncTimeString = Utils.toChatDate(synctime * 1000);
        }
    }

    @Override
    public void updateRemote(LContactCount d)
    {
        int count = d.getCount();
        // A negative count is ignored, which leaves the previous cloud count and text in place.
        if (count >= 0)
        {
            remoteCount = count;
            remoteNumTV.setText(String.valueOf(count));
        }
    }

    @Override
    public Handler getmHandler()
    {
        return this.mHandler;
    }

    private void confirmSync()
    {
        if (localCount >= 0 && !isSyncIng)
        {

            // The shared flag and local count are set before the task starts, so a new instance
            // created during the sync sees it as running.
            ContactStatus.getInstance().setSyncContactIng(true);
            ContactStatus.getInstance().setLocalCount(localCount);
            setTip("0" + "%");
            syncContacts();
            isSyncIng = true;
        }
    }

    private class MyContentObserver extends ContentObserver
    {
        public MyContentObserver()
        {
            // With a null Handler, onChange is called directly on the thread that delivers the
            // notification, not on the main thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            MLog.d(ContactsActivity.class.getSimpleName(),
                    "contacts changes ");
            isChange = true;
            localMod++;
        }
    }
}
