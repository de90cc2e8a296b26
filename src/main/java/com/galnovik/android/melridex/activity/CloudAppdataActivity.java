/*
 * Shows four swipeable pages of app data under a row of tab headers, keeping the tab highlight, a
 * moving indicator view and the pager position in step. Pages 0, 2 and 3 hold generated sample
 * entries, while page 1 starts empty and is loaded from the server through ListAppdataOperate each
 * time it is selected. A listing is also requested when configuration ends successfully with flag
 * 18. Tapping an item on page 1 opens CloudFileDetailActivity. Leaving the screen starts
 * EntryActivity when fromEntry is unset and a user id is known.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galnovik.android.melridex.activity.base.BaseAuthenticateActivity;
import com.galnovik.android.melridex.adapter.NewsAdapter;
import com.galnovik.android.melridex.adapter.NewsPagerAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.EntryAppdataCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.model.PDetails;
import com.galnovik.android.melridex.operate.list.ListAppdataOperate;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.common.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudAppdataActivity extends BaseAuthenticateActivity
        implements ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener, EntryAppdataCallback{

    private ViewPager pager;
    private View pageIndicator;
    private ViewGroup tabHeader;
    /**
     * Tab header children in layout order; index i here matches pager page i.
     */
    private List<View> tabHeaderViews;
    private NewsPagerAdapter newsPageAdapter;
    ListAppdataOperate lOperate;
    /**
     * Page requested through the isAppdata extra, -1 when absent; also picks the folder listed
     * after configuration.
     */
    private int selectItemIndex = 0;
    /**
     * Time in milliseconds of the last flag 8 response.
     */
    private long lastUpdated = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lw_activity_appdata);

        pageIndicator = findViewById(R.id.pageIndicator);
        pager = (ViewPager) findViewById(R.id.pager);
        tabHeader = (ViewGroup) findViewById(R.id.tabHeader);
        selectItemIndex = getIntent().getIntExtra("isAppdata",-1);
        this.initTab();
        this.initViewPager();
    }

    private View.OnClickListener onTabClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selected(v, false);
        }
    };

    private void initTab(){
        tabHeaderViews = new ArrayList<View>();
        // The indicator starts inside the first tab, so its tag starts at 0; selected() compares
        // against this tag to decide whether to move it.
        pageIndicator.setTag(0);
        for (int i = 0; i < tabHeader.getChildCount(); i++) {
            View view = tabHeader.getChildAt(i);
            view.setTag(i);
            view.setOnClickListener(onTabClicked);
            tabHeaderViews.add(tabHeader.getChildAt(i));
        }
        // initTab runs before initViewPager, so the pager has no adapter yet when this moves it to
        // page 0.
        selected(tabHeaderViews.get(0),false);
    }
    private void initViewPager(){
        List<NewsAdapter> datas = new ArrayList<NewsAdapter>();
        // Builds one adapter per tab; page 1 gets an empty list for the server listing to fill,
        // the others get twelve sample entries for months 2 to 13.
        for (int i = 0; i < 4; i++) {
            List<Details> appdatas = new ArrayList<Details>();
            //mock data
            if( i!=1 ) {
                for (int j = 0; j < 12; j++) {
                    Details fi = new Details("/2013年" + (j + 2) + "月档案", "2013-" + (j + 2));
                    fi.setNameByPath();
                    fi.setModifyTime(new Date().getTime());
                    appdatas.add(fi);
                }
                datas.add(new NewsAdapter(this, appdatas));

            } else {
                datas.add(new NewsAdapter(this, appdatas));
            }
        }
        newsPageAdapter = new NewsPagerAdapter(this, datas);
        newsPageAdapter.setOnItemClickListener(this);
         // Keeps all four pages alive off screen, so switching tabs does not rebuild their lists.
         pager.setOffscreenPageLimit(datas.size());
        pager.setAdapter(newsPageAdapter);
        pager.setOnPageChangeListener(this);
        //如果有传参则定位该页
        if( selectItemIndex>=0 && selectItemIndex<4){
            pager.setCurrentItem(selectItemIndex);
        }
    }

    /**
     * Marks v as the only selected tab and moves the indicator into it; fromPager is true when
     * called from onPageSelected, so the pager is not set again from its own callback.
     */
    private void selected(View v, Boolean fromPager) {
        v.setSelected(true);
        int index = tabHeader.indexOfChild(v);
        int pageIndicatorIndex = (Integer) pageIndicator.getTag();
        if (pageIndicatorIndex != index) {
            // A view can have only one parent, so the indicator is detached from its current tab
            // before being added to v, which must therefore be a ViewGroup.
            ViewGroup parent = (ViewGroup) pageIndicator.getParent();
            parent.removeView(pageIndicator);
            ((ViewGroup) v).addView(pageIndicator);
            pageIndicator.setTag(index);
        }
        for (int i = 0; i < tabHeader.getChildCount(); i++) {
            if (index != i)
                tabHeader.getChildAt(i).setSelected(false);
        }

        if (!fromPager)
            pager.setCurrentItem((Integer) v.getTag());
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                               final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int index){
        View view = tabHeaderViews.get(index);
        selected(view, true);
        // Only page 1 loads from the server, and only while an API session exists and is linked;
        // each selection of page 1 sends a fresh request.
        if(index == 1 && MelridexContext.mApi!=null && MelridexContext.mApi.getSession().isLinked()) {
            if(lOperate==null){
                lOperate = new ListAppdataOperate(this,this);
            }
            List<Details> list = new ArrayList<Details>();
            String path = "/应用数据/"+ Utils.flag2Type(index+1);
            Details d = new Details(path,path);
            list.add(d);
            lOperate.doListAppdata(list);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Items are looked up by the current page; only page 1 opens the detail screen, and the
        // other cases do nothing.
        int i = pager.getCurrentItem();
        switch (i) {
            case 0:
                break;
            case 1:
                NewsAdapter na = newsPageAdapter.getItem(i);
                Details ap = na.getItem(position);
                List<Details> listAps = new ArrayList<Details>();
                listAps.add(ap);
                Intent it = new Intent(this,CloudFileDetailActivity.class);
                // The chosen entry is sent as a one-item parcelable list under the files extra.
                it.putParcelableArrayListExtra("files", (ArrayList) PDetails.listPDetails(listAps));
                startActivity(it);
                break;
            case 2:
                break;
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return newsPageAdapter;
    }

    @Override
    public void notifyView() {
        newsPageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(int flag, Bundle params,
                           boolean success, String domain, Object result,
                           com.melridex.client.exception.MelridexServerException e) {
        // Flag 8 replies go to lOperate, which is created before any listing is sent, and stamp
        // lastUpdated; every flag is then passed on to the base class.
        switch (flag) {
            case 8:
                lOperate.onResponse(flag, params, success, domain, result, e);
                lastUpdated = new Date().getTime();
                break;
        }
        super.onResponse(flag, params, success, domain, result, e);
    }

    @Override
    protected void configEnd(final boolean success, DeviceInfo device, MelridexServerException e){
        super.configEnd(success,device,e);
        // Lists the folder for selectItemIndex; with the -1 default this calls flag2Type(0).
        if(success && flag ==18){
            if(lOperate==null){
                lOperate = new ListAppdataOperate(this,this);
            }
            List<Details> list = new ArrayList<Details>();
            String path = "/应用数据/"+ Utils.flag2Type(selectItemIndex+1);
            Details d = new Details(path,path);
            list.add(d);
            lOperate.doListAppdata(list);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets finished according to fromEntry, then marks fromEntry so finish() does not
        // start EntryActivity. Other keys are passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(fromEntry) {
                finished =false;
            }else{
                finished = true;
            }
            fromEntry=true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // userid must be non-empty; setting fromEntry before super.finish() stops a second
        // finish() call from starting EntryActivity again.
        if(!fromEntry){
            if(userid != null &&  !"".equalsIgnoreCase(userid)) {
                Intent it = new Intent(this, EntryActivity.class);
                it.putExtra("userid", userid);
                it.putExtra("userType", MelridexContext.userType);
                startActivity(it);
                fromEntry=true;
            }
        }
        super.finish();
    }

}
