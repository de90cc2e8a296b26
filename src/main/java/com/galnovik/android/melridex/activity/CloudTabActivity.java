/*
 * Hosts the cloud screen as a TabHost with three tabs for files, transfers and more, switched from
 * a bottom RadioGroup, and can swap that group for a bottom toolbar. onCreate builds one Intent
 * per tab and registers it under a string tag, and onCheckedChanged maps each radio id back to one
 * of those tags. The upload radio button switches no tab; its click listener shows an UploadDialog
 * that is built once in onCreate. onResume calls IpApplication.jumpLogin each time the activity
 * returns to the foreground. toggleBottomTools and displayBottomTools let other code show either
 * the radio group or the toolbar, never both.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.common.app.IpApplication;
import com.galnovik.android.melridex.activity.base.BaseTabActivity;
import com.galnovik.android.melridex.common.DoInitBeforMain;
import com.galnovik.android.melridex.operate.upload.UploadDialog;
import com.galnovik.android.simiyunjsdx.R;

public class CloudTabActivity extends BaseTabActivity implements
        RadioGroup.OnCheckedChangeListener
{
    private TabHost tabHost;
    private RadioGroup rg;
    private View bottomTools;
    private View tabDeco;
    private Intent itFile;
    private Intent itUpload;
    private Intent itMore;
    private Intent itSettings;
    UploadDialog uploadDialog;

    @Override
    protected void onResume()
    {
        super.onResume();
        IpApplication.jumpLogin(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DoInitBeforMain.me();

        setContentView(R.layout.lw_activity_cloud_tab);
        tabDeco = findViewById(R.id.lw_tab_deco);

        bottomTools = findViewById(R.id.llBottomTools);
        rg = (RadioGroup) findViewById(R.id.main_tab);
        rg.setOnCheckedChangeListener(this);

        tabHost = getTabHost();
        itFile = new Intent(this, CloudFileActivity.class);
        itUpload = new Intent(this, TransferActivity.class);
        itMore = new Intent(this, OperatorActivity.class);

        // The tag strings "file", "upload" and "more" are the keys that onCheckedChanged passes to
        // setCurrentTabByTag, so renaming one means renaming both places; the "upload" tab holds
        // TransferActivity and is reached from radioTransfer, not radioUpload.
        tabHost.addTab(tabHost.newTabSpec("file").setIndicator("file")
                .setContent(itFile));
        tabHost.addTab(tabHost.newTabSpec("upload").setIndicator("upload")
                .setContent(itUpload));
        tabHost.addTab(tabHost.newTabSpec("more").setIndicator("more")
                .setContent(itMore));

        // Created once here and reused by every tap on the upload button, so create() runs before
        // any show().
        uploadDialog = new UploadDialog(this);
        uploadDialog.create();

        RadioButton radioUpload = (RadioButton) findViewById(R.id.radioUpload);
        // A click listener fires on every tap, even when the button is already checked, whereas
        // the checked-change callback does nothing for this id.
        radioUpload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                uploadDialog.show();
            }
        });
    }

    public void toggleBottomTools()
    {
        // Only GONE counts as hidden, so an INVISIBLE toolbar takes the else branch and ends up
        // GONE; tabDeco always follows the radio group's visibility.
        if (bottomTools.getVisibility() == View.GONE)
        {
            bottomTools.setVisibility(View.VISIBLE);
            rg.setVisibility(View.GONE);
            tabDeco.setVisibility(View.GONE);
        }
        else
        {
            bottomTools.setVisibility(View.GONE);
            rg.setVisibility(View.VISIBLE);
            tabDeco.setVisibility(View.VISIBLE);
        }
    }

    public View getBottomToolsView()
    {
        return bottomTools;
    }

    /**
     * Unlike toggleBottomTools this leaves tabDeco as it is, and a null Boolean throws when it is
     * unboxed in the test.
     */
    public void displayBottomTools(Boolean isdisplay)
    {
        if (isdisplay)
        {
            bottomTools.setVisibility(View.VISIBLE);
            rg.setVisibility(View.GONE);
        }
        else
        {
            bottomTools.setVisibility(View.GONE);
            rg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * RadioGroup选择事件回调
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch (checkedId)
        {
            case R.id.radioFile:
                tabHost.setCurrentTabByTag("file");
                break;

            case R.id.radioTransfer:
                tabHost.setCurrentTabByTag("upload");
                break;

            // Leaves the current tab unchanged; the upload dialog is opened by the click listener
            // set in onCreate.
            case R.id.radioUpload:
                break;

            case R.id.radioMore:
                tabHost.setCurrentTabByTag("more");
                break;
        }
    }

}
